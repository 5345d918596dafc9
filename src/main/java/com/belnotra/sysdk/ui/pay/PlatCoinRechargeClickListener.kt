/*
 * On tap, it opens the platform-coin recharge dialog with the product's original price and the
 * loaded init data. PlatCoinRechargeCallback runs when the dialog is dismissed.
 */
package com.belnotra.sysdk.ui.pay

import android.view.View
import com.belnotra.sysdk.utils.DialogUtils

/**
 * 去充值点击事件
 */
internal class PlatCoinRechargeClickListener(val activity:PayDialogActivity):(View)->Unit{
    override fun invoke(view: View) {
        DialogUtils.showPlatCoinRechargeDialog(
            activity,
            goodsPrice = activity.mPayParams.origPrice.toFloat(),
            payInitEntity = activity.mPayInitEntity, onDismiss = PlatCoinRechargeCallback(this)
        )
    }
}
