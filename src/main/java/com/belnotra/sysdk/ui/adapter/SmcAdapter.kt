/*
 * Backs a list of card offers for an AdapterView, inflating each row from a layout looked up by
 * name through ResourceUtils and filling it from the matching SMCEntity. A single selection index
 * is kept in selectPosition: init sets its first value, getView highlights the row whose position
 * equals it, and isSelect reports whether any row is chosen. getView reads selectPosition only
 * when a row is bound, so a change to it shows only once rows are bound again.
 */
package com.belnotra.sysdk.ui.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.entity.SMCEntity
import com.belnotra.sysdk.ext.setVisibleOrInvisible
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * 配置月卡
 */
class SmcAdapter(private val mActivity: Activity,
                 private val cardList: List<SMCEntity>) : BaseAdapter() {

    /**
     * Index into cardList of the chosen row, or -1 when none is chosen; getView compares every
     * position against it.
     */
    var selectPosition: Int = -1

    /**
     * Preselects the last entry whose isWeekType is true, because each later match overwrites an
     * earlier one: for types [month, week, week] it ends at 2. With no week-type entry, or an
     * empty list, it stays -1.
     */
    init {
        cardList.forEachIndexed { index, smcEntity ->
            if (smcEntity.isWeekType) {
                selectPosition = index
            }
        }

    }

    //是否选择了
    fun isSelect(): Boolean {
        return selectPosition != -1
    }

    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups; it is stored
     * in the row view's tag.
     */
    inner class VHolder {
        var tvName: TextView? = null
        var tvValue: TextView? = null
        var tvMoney: TextView? = null
        var tvSubTitle1: TextView? = null
        var tvSubTitle2: TextView? = null
        var llContent: LinearLayout? = null
        var ivRecommend: ImageView? = null
        var ivChecked: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val holder: VHolder
        val view: View

        // A new row is inflated and gets its holder as tag. A recycled convertView is cast back to
        // VHolder, which holds for rows this method created.
        if (convertView == null) {
            holder = VHolder()
            view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_smc"), parent, false)
            holder.tvValue = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_value"))
            holder.tvName = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_name"))
            holder.tvSubTitle1 = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_sub_title1"))
            holder.tvSubTitle2 = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_sub_title2"))
            holder.tvMoney = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_money"))
            holder.llContent = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_ll_content"))
            holder.ivRecommend = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_iv_label_recommend"))
            holder.ivChecked = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_iv_check"))
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as VHolder
        }

        val card = cardList[position]
        holder.tvValue?.text = card.goods_name
        // An entry that is neither week nor month type falls back to the week label.
        holder.tvName?.text = when {
            card.isWeekType -> "周卡"
            card.isMonthType -> "月卡"
            else -> "周卡"
        }
        holder.tvMoney?.text = "¥" + card.price
        holder.tvSubTitle1?.text = "开通即返" + card.first_send_currency + "平台币"
        // The bonus line is shown only when first_send_currency is not 0, so a zero bonus is never
        // displayed.
        holder.tvSubTitle1?.setVisibleOrInvisible(card.first_send_currency != 0)
        holder.ivRecommend?.setVisibleOrInvisible(card.isMonthType)
        holder.tvSubTitle2?.text = "每天额外领" + card.day_send_currency + "平台币"

        // The background and the check icon are set again on every bind, so a recycled row never
        // keeps the selected look from another position.
        holder.llContent?.background = ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, if (selectPosition == position) "mw_bg_smc_sel" else "mw_bg_smc_nor"))
        holder.ivChecked?.setImageResource(ResourceUtils.getDrawableId(mActivity, if (selectPosition == position) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"))

        return view
    }

    override fun getItem(position: Int): SMCEntity = cardList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = cardList.size
}
