/*
 * Binds a list of Voucher entries to rows of a list view. It inflates the row layout and finds
 * each child by resource name through ResourceUtils, then caches those views in a VHolder kept in
 * the row's tag. Each getView call fills the texts and a detail block, and picks drawables from
 * voucher.isUse, voucher.isClick and the public selectPosition. Tapping a row's arrow flips that
 * voucher's isClick in place and calls notifyDataSetChanged, so all visible rows are redrawn. The
 * row views read selectPosition only while binding, so a caller that changes it must also call
 * notifyDataSetChanged.
 */
package com.belnotra.sysdk.ui.pay

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belnotra.sysdk.entity.Voucher
import com.belnotra.sysdk.utils.TimeUtils
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * 优惠券Adapter
 */
class VoucherAdapter(private val activity: Activity, private val voucherList: List<Voucher>) : BaseAdapter() {
    /**
     * Holds the adapter position of the chosen voucher, or NO_SELECT_VOUCHER_POSITION when none is
     * chosen.
     */
    var selectPosition = NO_SELECT_VOUCHER_POSITION

    companion object {
        /**
         * -1 can never match a real row, because adapter positions start at 0.
         */
        const val NO_SELECT_VOUCHER_POSITION = -1
    }

    /**
     * Lets a recycled row skip the name-based id lookups; every use below goes through a safe
     * call, so a view missing from the layout is simply left alone.
     */
    inner class VHolder {
        var tvVoucherMoney: TextView? = null
        var tvVoucherOrderMoney: TextView? = null
        var tvName: TextView? = null
        var tvValidity: TextView? = null
        var tvGameName: TextView? = null
        var tvFirstPayVoucher: TextView? = null
        var tvDesc: TextView? = null
        var llLeft: LinearLayout? = null
        var llRight: LinearLayout? = null
        var mwSpace: View? = null
        var mwSelect: ImageView? = null
        var mwIvArrow: ImageView? = null
        var viewDescBg: View? = null
    }

    override fun getCount(): Int = voucherList.size

    override fun getItem(position: Int): Voucher = voucherList[position]

    /**
     * The id is just the position, so an id follows the slot, not the voucher, if the list
     * changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: VHolder
        val view: View
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is attached through view.tag.
        if (convertView == null) {
            holder = VHolder()
            view = LayoutInflater.from(activity).inflate(
                    ResourceUtils.getLayoutId(activity, "mw_item_voucher"), parent, false)

            holder.tvVoucherMoney = findView(view, "mw_tv_voucher_money")
            holder.tvVoucherOrderMoney = findView(view, "mw_tv_voucher_order_money")
            holder.tvName = findView(view, "mw_tv_name")
            holder.tvValidity = findView(view, "mw_tv_validity")
            holder.tvGameName = findView(view, "mw_tv_game_name")
            holder.tvDesc = findView(view, "mw_tv_desc")
            holder.llLeft = findView(view, "mw_ll_left")
            holder.llRight = findView(view, "mw_ll_right")
            holder.mwSpace = findView(view, "mw_space")
            holder.mwSelect = findView(view, "mw_iv_select")
            holder.mwIvArrow = findView(view, "mw_iv_arrow")
            holder.viewDescBg = findView(view, "mw_view_desc_bg")
            holder.tvFirstPayVoucher = findView(view, "mw_tv_first_pay_voucher")
            view.tag = holder
        } else {
            view = convertView
            // This cast holds only because every row passed back here was created by the branch
            // above.
            holder = convertView.tag as VHolder
        }

        val voucher = voucherList[position]
        /** 面额*/
        holder.tvVoucherMoney?.text = voucher.money.toString()
        /** 订单多少可用*/
        holder.tvVoucherOrderMoney?.text = voucher.order_text
        /** 优惠券类型*/
        holder.tvName?.text = voucher.type_text
        holder.tvValidity?.text = voucher.validity
        /** 使用范围：仅限游戏使用*/
        holder.tvGameName?.text = "仅限《${voucher.game_name}》使用"
        /** 详情*/
        holder.tvDesc?.text =
                StringBuilder().run {

                    // The detail block is built line by line, and the receive time is formatted
                    // with the pattern given here.
                    append("·领取时间：${TimeUtils.formatDate("yyyy-MM-dd HH:mm:ss", voucher.receive_time)}\n")
                    append("·适用范围：仅限《${voucher.game_name}》使用\n")
                    append("·使用条件：${voucher.remark_text}\n")
                    append("使用方法：\n")
                    // Each "</br>" in the remark becomes a line break, so the TextView shows it on
                    // separate lines.
                    append(voucher.remark.replace("</br>", "\n"))
                }
        /** 是否勾选*/
        holder.llLeft?.background = ContextCompat.getDrawable(activity,
                ResourceUtils.getDrawableId(activity,
                        if (voucher.isUse && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position)) "mw_bg_item_coupon_left_yellow"
                        else "mw_bg_item_coupon_left_gray"
                )
        )

        // The row is active when the voucher is usable and either nothing is selected or this row
        // is the selected one. For example, with selectPosition = 2, a usable voucher at row 2 is
        // drawn yellow and white, while a usable voucher at row 0 is drawn gray. The same test
        // also drives the left background above, the checkbox visibility and the arrow colour.
        holder.llRight?.background = ContextCompat.getDrawable(activity,
                ResourceUtils.getDrawableId(activity,
                        if (voucher.isUse && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position)) "mw_bg_item_coupon_right_white"
                        else "mw_bg_item_coupon_right_gray"
                ))
        /** 是否勾选*/
        holder.mwSelect?.visibility =
                if (voucher.isUse && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position)) View.VISIBLE
                else View.INVISIBLE
        /** 是否选择优惠*/
        holder.mwSelect?.setImageResource(ResourceUtils.getDrawableId(activity,
                if (selectPosition == position) "mw_ic_voucher_select"
                else "mw_ic_voucher_un_select"
        ))
        /** 展开，闭合*/
        holder.mwIvArrow?.setImageResource(ResourceUtils.getDrawableId(activity,
                if (voucher.isUse && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position)) {
                    // The arrow points up when the voucher is expanded (isClick), and its colour
                    // follows the active test.
                    if (voucher.isClick) "mw_ic_arrow_coupon_orange_up"
                    else "mw_ic_arrow_coupon_orange_down"
                } else {
                    if (voucher.isClick) "mw_ic_arrow_coupon_gray_up"
                    else "mw_ic_arrow_coupon_gray_down"
                }
        ))


        // isClick both shows the detail text and its background, and is flipped by the arrow
        // listener below.
        holder.tvDesc?.visibility = if (voucher.isClick) View.VISIBLE else View.GONE
        holder.viewDescBg?.visibility = if (voucher.isClick) View.VISIBLE else View.GONE
        /** 首充券标识*/
        holder.tvFirstPayVoucher?.visibility = if (voucher.isFirstPayVoucher) View.VISIBLE else View.GONE
        // The listener is set again on every bind because rows are recycled, and it captures this
        // bind's position. The change is stored in the shared Voucher object, so the expanded
        // state survives when the row is redrawn.
        holder.mwIvArrow?.setOnClickListener {
            voucherList[position].isClick = !voucherList[position].isClick
            notifyDataSetChanged()
        }

        /** 是否需要下边距*/
        holder.mwSpace?.visibility = if (position == voucherList.size - 1) View.VISIBLE else View.GONE
        return view
    }

    /**
     * Looks up the view id by its name at runtime. The type T comes from the holder field that the
     * result is assigned to.
     */
    private fun <T : View> findView(view: View, viewIdName: String): T {
        return view.findViewById(ResourceUtils.getViewId(activity, viewIdName))
    }
}
