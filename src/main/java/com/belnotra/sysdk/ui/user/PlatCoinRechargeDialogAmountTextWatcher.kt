/*
 * Recomputes the recharge after each edit of the typed amount, writing the parsed denomination and
 * total into the dialog's shared fields and refreshing the price labels.
 */
package com.belnotra.sysdk.ui.user

import android.annotation.SuppressLint
import android.text.Editable
import com.belnotra.sysdk.ext.visible

class PlatCoinRechargeDialogAmountTextWatcher(private val dialog: PlatCoinRechargeDialog) :
    (Editable?) -> Unit {
    @SuppressLint("SetTextI18n")
    override fun invoke(it: Editable?) {
        dialog.resetAllSelectAmountView()
        // Blank or non-numeric text counts as 0, so the total becomes ¥0.
        dialog.mDenomination = it?.toString()?.trim()?.toFloatOrNull() ?: 0F
        dialog.mNeedPayAmount =
            if (dialog.mSelectCardEntity != null) dialog.mDenomination + dialog.mSelectCardEntity!!.price.toFloat() else dialog.mDenomination
        // Without a card the total is truncated to an integer; with one it prints as a float, e.g.
        // 10 plus price 6 shows 16.0.
        dialog.mTvPlatCoinNeedPayAmount.text = if (dialog.mSelectCardEntity == null) {
            "¥${dialog.mNeedPayAmount.toInt()}元"
        } else {
            "¥${dialog.mNeedPayAmount}元"
        }
        if (dialog.mSelectCardEntity != null) {
            dialog.mwTvPaySmcTips.visible()
            dialog.mwTvPaySmcTips.text = "省钱卡费用￥${dialog.mSelectCardEntity?.price}同订单支付"
        }
    }

}
