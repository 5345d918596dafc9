/*
 * Builds a new, empty list of amount-select views on every call.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.widget.PlatCoinAmountSelectView

object PlatCoinRechargeDialogAmountViewList : () -> ArrayList<PlatCoinAmountSelectView> {
    override fun invoke(): ArrayList<PlatCoinAmountSelectView> {
        return arrayListOf()
    }

}
