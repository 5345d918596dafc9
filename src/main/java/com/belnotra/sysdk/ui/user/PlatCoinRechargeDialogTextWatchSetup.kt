/*
 * Registers the amount watcher as the after-text-changed callback, so every edit recomputes the
 * dialog totals.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.ext.TextWatchDsl

class PlatCoinRechargeDialogTextWatchSetup(private val dialog: PlatCoinRechargeDialog) :
    (TextWatchDsl) -> Unit {
    override fun invoke(textWatchDsl: TextWatchDsl) {
        textWatchDsl.afterTextChanged(PlatCoinRechargeDialogAmountTextWatcher(dialog))
    }

}
