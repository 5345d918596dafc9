/*
 * Runs when the user leaves the savings-card panel. It clears or records the chosen card, then
 * recomputes mDenomination and mNeedPayAmount from either the typed amount or the preset. Next it
 * updates the price and tip labels and switches back to the coin recharge panel. The amount text
 * watcher writes the same fields, so whichever runs last decides the shown total.
 */
package com.belnotra.sysdk.ui.user

import android.annotation.SuppressLint
import android.view.View
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.SMCEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.ui.adapter.SmcAdapter

class PlatCoinRechargeDialogSmcCardClickListener(
    private val smcAdapter: SmcAdapter,
    private val payInit: PayInitEntity,
    private val dialog: PlatCoinRechargeDialog
) : View.OnClickListener {
    @SuppressLint("SetTextI18n")
    override fun onClick(view: View) {
        if (!smcAdapter.isSelect()) {
            // 没选中省钱卡
            dialog.mSelectCardEntity = null
            dialog.mTvSaveMoney.gone()
            dialog.mTvToSmc.visible()
            dialog.mwTvPaySmcTips.gone()
            // A typed amount takes precedence over the preset, and with no card the total equals
            // it.
            if (dialog.mEtAmount.text.isNotEmpty()) {
                // 只支付平台币
                val amount = dialog.mEtAmount.text.toString().toInt()
                dialog.mDenomination = amount.toFloat()
                dialog.mNeedPayAmount = amount.toFloat()
                dialog.mTvPlatCoinNeedPayAmount.text = "¥${dialog.mNeedPayAmount.toInt()}元"
            } else {
                // 选中了预设
                if (dialog.mDiscount > 0) {
                    // 有折扣
                    val denominationDiscount =
                        dialog.mDenomination * (dialog.mDiscount / 10)
                    dialog.mNeedPayAmount = denominationDiscount
                } else {
                    dialog.mNeedPayAmount = dialog.mDenomination
                }
                dialog.mTvPlatCoinNeedPayAmount.text = "¥${dialog.mNeedPayAmount}元"
            }
        } else {
            // 选中了省钱卡
            val checkedCard = payInit.card[smcAdapter.selectPosition]
            // Week and month cards show their type; any other card shows first_send_currency as
            // the saving.
            dialog.mTvSaveMoney.text = if (checkedCard.isWeekType()) {
                "已选择周卡"
            } else if (checkedCard.isMonthType()) {
                "已选择月卡"
            } else {
                "已省¥${checkedCard.first_send_currency}元"
            }
            dialog.mTvSaveMoney.visible()
            dialog.mTvToSmc.gone()
            dialog.mSelectCardEntity = checkedCard
            if (dialog.mEtAmount.text.isNotEmpty()) {
                val amount = dialog.mEtAmount.text.toString().toInt()
                // The denomination comes from the text as a float, while the total adds the card
                // price to the integer amount: typed 30 with price 6 gives 36.0.
                dialog.mDenomination = dialog.mEtAmount.text.toString().toFloat()
                dialog.mNeedPayAmount = amount + checkedCard.price.toFloat()
            } else {
                // 选中了预设
                if (dialog.mDiscount > 0) {
                    // 有折扣
                    val denominationDiscount =
                        dialog.mDenomination * (dialog.mDiscount / 10)
                    dialog.mNeedPayAmount = denominationDiscount
                } else {
                    dialog.mNeedPayAmount = dialog.mDenomination
                }
                // The card price is added after any discount and is never discounted itself: a
                // preset total of 80 plus price 6 gives 86.0.
                dialog.mNeedPayAmount = dialog.mNeedPayAmount + checkedCard.price.toFloat()
            }
            dialog.mTvPlatCoinNeedPayAmount.text = "¥${dialog.mNeedPayAmount}元"
            // The same card label is mirrored onto mTvSmcSelectType.
            dialog.mTvSmcSelectType.text = if (checkedCard.isWeekType()) {
                "已选择周卡"
            } else if (checkedCard.isMonthType()) {
                "已选择月卡"
            } else {
                "已省¥${checkedCard.first_send_currency}元"
            }
            dialog.mwTvPaySmcTips.visible()
            dialog.mwTvPaySmcTips.text = "省钱卡费用￥${checkedCard.price}同订单支付"
        }
        // With or without a card, the dialog returns to the recharge content and hides the card
        // panel.
        dialog.mLlPayCoinContent.visible()
        dialog.mLlSmcContent.invisible()
        dialog.mTvTitle.text = "充值平台币"
    }

}
