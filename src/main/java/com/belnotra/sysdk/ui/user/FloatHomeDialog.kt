package com.belnotra.sysdk.ui.user

import android.view.View

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.ext.setVisibleOrInvisible
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.manager.SpeedUpManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils

/**
 * 个人中心首页, opened from the float ball. Each entry opens its screen and closes this one (those
 * screens come back here on back); customer service and recharge open on top of it.
 */
class FloatHomeDialog : BaseDialog() {

    override fun getLayoutName(): String = "mw_float_home"

    override fun initView() {
        // Red points come from the float ball's last "new info" check.
        val redPointEntity = FloatViewManager.getInstance().floatView?.redPointEntity
        // The "== true" test treats a missing entity as no red point.
        findView<View>("mw_red_point_gift").setVisibleOrGone(redPointEntity?.hasNewGift() == true)
        findView<View>("mw_red_point_voucher").setVisibleOrGone(redPointEntity?.hasNewVoucher() == true)
        findView<View>("mw_red_point_activity").setVisibleOrGone(redPointEntity?.hasNewActivity() == true)
        // The speed-up entry shows only when init turns speed-up on (it keeps its cell otherwise).
        findView<View>("mw_ll_speed_up").setVisibleOrInvisible(Config.initEntity?.is_fast_forward == 1)
        // Binding from here is offered only while no mobile is bound (a bound one is changed from Account).
        findView<View>("mw_ll_bind_mobile").setVisibleOrInvisible(UserHelper.getUserInfo()?.mobile.isNullOrEmpty())
    }

    override fun initListener() {
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
        // Every entry that opens its own screen also closes this one, except customer service and
        // recharge.
        setClickListener("mw_ll_account") {
            DialogUtils.showAccountDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_bind_mobile") {
            // FROM_FLOAT_HOME tells the bind screen it was opened from here.
            DialogUtils.showBindMobileDialog(mActivity, BindMobileDialog.FROM_FLOAT_HOME)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_gift") {
            DialogUtils.showGiftListDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_voucher") {
            DialogUtils.showVoucherDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_kaifu") {
            DialogUtils.showKaiFuDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_activity") {
            DialogUtils.showActivityDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_question") {
            DialogUtils.showFeedbackDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_kf") {
            // Customer service opens on top, so this screen is not dismissed.
            DialogUtils.showKfDialog(mActivity)
        }
        setClickListener("mw_ll_task") {
            DialogUtils.showIntegralDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_fanli") {
            DialogUtils.showFanLiDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_recharge") {
            // The callback is empty, so nothing here refreshes when the recharge dialog closes.
            DialogUtils.showPlatCoinRechargeDialog(mActivity) {}
        }
        setClickListener("mw_ll_speed_up") {
            // Without init data the tap does nothing. The multiplier sent is fast_forward_base.
            Config.initEntity?.let { SpeedUpManager.start(it.fast_forward_base) }
        }
    }

    override fun initData() {
    }
}
