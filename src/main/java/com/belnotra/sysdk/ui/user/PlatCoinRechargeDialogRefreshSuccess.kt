/*
 * Callback that writes a platform-coin count into the dialog held by request as plain digits; for
 * example, 120 shows as "120".
 */
package com.belnotra.sysdk.ui.user

import android.widget.TextView

class PlatCoinRechargeDialogRefreshSuccess(private val request: PlatCoinRechargeDialogRefreshPlatCoinNum) :
    (Int) -> Unit {
    override fun invoke(num: Int) {
        request.dialog.findView<TextView>("mw_tv_plat_coin_num").text = num.toString()
    }
}
