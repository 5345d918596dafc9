/*
 * Keeps at most one card selected in the adapter on each row tap and shows that choice in three
 * summary texts of the recharge dialog.
 */
package com.belnotra.sysdk.ui.user

import android.annotation.SuppressLint
import android.view.View
import android.widget.AdapterView
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.ui.adapter.SmcAdapter

/**
 * 选择省钱卡：再次点击已选中的卡则取消选择；确认按钮(PlatCoinRechargeDialogSmcCardClickListener)才把卡计入订单
 */
class SmcItemClickListener(
    private val adapter: SmcAdapter,
    private val payInit: PayInitEntity,
    private val dialog: PlatCoinRechargeDialog
) : AdapterView.OnItemClickListener {
    @SuppressLint("SetTextI18n")
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Tapping the selected row sets -1, meaning none is selected. Any other row replaces the
        // selection: with 2 selected, tapping 2 clears it and tapping 3 selects 3.
        adapter.selectPosition = if (adapter.selectPosition == position) -1 else position
        adapter.notifyDataSetChanged()
        if (adapter.isSelect()) {
            // position indexes payInit.card directly, so that list must be in the same order as
            // the adapter's rows.
            val card = payInit.card[position]
            dialog.mTvSmcSelectType.text = if (card.isMonthType()) "月卡：" else "周卡："
            dialog.mTvSmcPayAmount.text = "¥${card.first_send_currency}元"
            dialog.mTvSmcPayValue.text = "省钱卡费用￥${card.price}同订单支付"
        } else {
            // With no card selected, all three texts are cleared so nothing from the previous
            // choice stays on screen.
            dialog.mTvSmcSelectType.text = ""
            dialog.mTvSmcPayAmount.text = ""
            dialog.mTvSmcPayValue.text = ""
        }
    }
}
