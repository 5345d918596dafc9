/*
 * Binds a list of Voucher objects into coupon-style rows for a list widget, reusing row views
 * through a VHolder kept in each view's tag. getView looks up the child views by resource name
 * once per inflated row, then restyles the row on every bind from the voucher's isReceive, isClick
 * and isFirstPayVoucher flags. Tapping the arrow flips isClick on the shared list entry and
 * redraws all rows, so expanded state lives in the Voucher objects rather than in the adapter.
 * Tapping the get button on an unreceived voucher calls launchApp.
 */
package com.belnotra.sysdk.ui.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.Voucher
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog

class GameVoucherAdapter(private val activity: Activity, private val voucherList: List<Voucher>) : BaseAdapter() {

    /**
     * Compared in getView together with voucher.isUse: the selection mark is visible when no row
     * is selected (-1) or when this row's position equals the stored value.
     */
    var selectPosition = NO_SELECT_VOUCHER_POSITION

    override fun getCount(): Int {
        return voucherList.size
    }

    override fun getItem(position: Int): Voucher {
        return voucherList[position]
    }

    /**
     * Ids are just positions, so they are not stable if the list contents change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: VHolder
        val view: View
        // Only a new row is inflated and looked up; a recycled row already carries its VHolder in
        // the tag.
        if (convertView == null) {
            holder = VHolder()
            // The layout id is resolved by name at runtime; attachToRoot is false so the parent's
            // layout params apply without adding the view twice.
            view = LayoutInflater.from(activity)
                    .inflate(ResourceUtils.getLayoutId(activity, "mw_item_game_voucher"), parent, false)
            holder.apply {
                tvGet = findView(view, "mw_tv_get")
                tvVoucherMoney = findView(view, "mw_tv_voucher_money")
                tvVoucherOrderMoney = findView(view, "mw_tv_voucher_order_money")
                tvName = findView(view, "mw_tv_name")
                tvValidity = findView(view, "mw_tv_validity")
                tvGameName = findView(view, "mw_tv_game_name")
                tvDesc = findView(view, "mw_tv_desc")
                llLeft = findView(view, "mw_ll_left")
                llRight = findView(view, "mw_ll_right")
                mwSpace = findView(view, "mw_space")
                mwIvArrow = findView(view, "mw_iv_arrow")
                viewDescBg = findView(view, "mw_view_desc_bg")
                tvFirstPayVoucher = findView(view, "mw_tv_first_pay_voucher")
            }
            view.tag = holder
        } else {
            view = convertView
            // The cast holds because every row made by this adapter has its tag set to a VHolder
            // above.
            holder = view.tag as VHolder
        }

        val voucher = voucherList[position]
        holder.tvVoucherMoney?.text = voucher.money.toString()
        holder.tvVoucherOrderMoney?.text = voucher.order_text
        holder.tvName?.text = voucher.type_text
        holder.tvValidity?.text = voucher.validity
        holder.tvGameName?.text = "仅限《" + voucher.game_name + "》使用"
        // Each "</br>" in remark becomes a newline, so "a</br>b" shows as two lines under the
        // usage heading.
        holder.tvDesc?.text = ("·适用范围：仅限《" + voucher.game_name + "》使用\n"
                + "·使用条件：" + voucher.remark_text + "\n"
                + "使用方法：\n" + voucher.remark.replace("</br>", "\n"))
        holder.mwSelect?.visibility = if (voucher.isUse && (selectPosition == NO_SELECT_VOUCHER_POSITION
                        || selectPosition == position)) View.VISIBLE else View.INVISIBLE
        // GONE rather than INVISIBLE, so a collapsed row takes no space for the description or its
        // background.
        holder.tvDesc?.visibility = if (voucher.isClick) View.VISIBLE else View.GONE
        holder.viewDescBg?.visibility = if (voucher.isClick) View.VISIBLE else View.GONE
        holder.tvFirstPayVoucher?.visibility = if (voucher.isFirstPayVoucher) View.VISIBLE else View.GONE
        // The listener is set again on every bind, so a recycled view toggles the voucher at its
        // current position; notifyDataSetChanged rebinds all rows, which swaps the arrow icon and
        // shows or hides the description.
        holder.mwIvArrow?.setOnClickListener {
            voucherList[position].isClick = !voucherList[position].isClick
            notifyDataSetChanged()
        }
        // isReceive drives the label, its background, its text colour and both halves' drawables,
        // so these settings must change together.
        holder.tvGet?.text = if (voucher.isReceive) "已领取" else "领取"
        holder.tvGet?.setBackgroundResource(ResourceUtils.getDrawableId(activity,
                if (voucher.isReceive) "mw_shape_stroke_gray_6" else "mw_shape_stroke_orange_25"))
        holder.tvGet?.setTextColor(Color.parseColor(if (voucher.isReceive) "#BDBDBD" else "#fc9315"))
        // Received vouchers ignore taps; the captured voucher is the one bound in this call.
        holder.tvGet?.setOnClickListener {
            if (!voucher.isReceive) launchApp(position)
        }
        holder.llLeft?.background = ContextCompat.getDrawable(activity,
                ResourceUtils.getDrawableId(activity,
                        if (voucher.isReceive) "mw_bg_item_coupon_left_gray" else "mw_bg_item_coupon_left_yellow"))
        holder.llRight?.background = ContextCompat.getDrawable(activity,
                ResourceUtils.getDrawableId(activity,
                        if (voucher.isReceive) "mw_bg_item_coupon_right_gray" else "mw_bg_item_coupon_right_white"))
        // Four icons: gray or orange chosen by isReceive, up or down chosen by isClick.
        holder.mwIvArrow?.setImageResource(ResourceUtils.getDrawableId(activity,
                if (voucher.isReceive) (if (voucher.isClick) "mw_ic_arrow_coupon_gray_up"
                else "mw_ic_arrow_coupon_gray_down")
                else (if (voucher.isClick) "mw_ic_arrow_coupon_orange_up" else "mw_ic_arrow_coupon_orange_down")))
        // The spacer appears only under the last row, e.g. position 2 when there are 3 vouchers.
        holder.mwSpace?.visibility = if (position == (voucherList.size - 1)) View.VISIBLE else View.GONE
        return view
    }

    // Opens the game detail page in the helper app, or offers to download it when not installed
    internal fun launchApp(position: Int) {
        val packageName = Constant.MWZS_PACKAGE_NAME
        if (AppUtils.checkAppInstalled(activity, packageName)) {
            try {
                val intent = Intent()
                // NEW_TASK lets the target activity start in its own task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setClassName(packageName, "com.shanling.mwzs.ui.game.detail.GameDetailActivity")
                if (PermissionUtils.hasReadStoragePermission(activity)) {
                    val userInfoDao = UserInfoDao(activity)
                    val lastLoginUserInfo = userInfoDao.lastLoginUserInfo
                    intent.putExtra("sdk_pwd", lastLoginUserInfo.pwd)
                    userInfoDao.closeDataBase()
                }
                intent.putExtra("sdk_user_name", UserHelper.getUserInfo()?.username)
                intent.putExtra("key_game_id", voucherList[position].game_id)
                intent.putExtra("key_show_coupon_dialog", true)
                intent.putExtra("game_package_name", activity.packageName)
                activity.startActivity(intent)
            } catch (e: Exception) {
                AppUtils.launchApp(activity, packageName)
            }
        } else {
            // The confirm callback dismisses the dialog, allowing state loss, before opening
            // box_url in a browser.
            showDownloadMwzsDialog("领取代金券需安装魔玩助手！<br>是否前去下载？") { _, dialog ->
                dialog.dismissAllowingStateLoss()
                AppUtils.toWeb(activity, SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }

    private fun showDownloadMwzsDialog(msg: String, confirmListener: (tv: TextView, dialog: CommonDialog) -> Unit) {
        DialogUtils.showCommonDialog(activity, "温馨提示", msg, confirmText = "下载APP",
                confirmListener = confirmListener)
    }

    companion object {
        const val NO_SELECT_VOUCHER_POSITION = -1
    }

    /**
     * T is inferred from the property being assigned, and the id is resolved by name, so a wrong
     * name or type only shows up at runtime.
     */
    private fun <T : View> findView(view: View, viewIdName: String): T {
        return view.findViewById(ResourceUtils.getViewId(activity, viewIdName))
    }

    /**
     * Fields are nullable and every use goes through ?., so a view missing from the layout is
     * skipped rather than crashing the bind.
     */
    inner class VHolder {
        var tvVoucherMoney: TextView? = null
        var tvVoucherOrderMoney: TextView? = null
        var tvName: TextView? = null
        var tvValidity: TextView? = null
        var tvGameName: TextView? = null
        var tvDesc: TextView? = null
        var tvGet: TextView? = null
        var llLeft: LinearLayout? = null
        var llRight: LinearLayout? = null
        var mwIvArrow: ImageView? = null
        var mwSpace: View? = null
        var mwSelect: ImageView? = null
        var viewDescBg: View? = null
        var tvFirstPayVoucher: TextView? = null
    }

}
