/*
 * Gives the SDK one entry point for opening its login, account, payment, notice and anti-addiction
 * dialogs on a caller's Activity. Every function builds a new dialog, either with the dialog's
 * no-arg constructor or its newInstance factory fed with the caller's arguments. Some functions
 * then attach listeners before handing the dialog to show(activity). The object keeps no fields,
 * so nothing is shared between calls, and calling a function twice creates two separate dialog
 * instances. Functions marked @JvmStatic can be called from Java as static methods; the rest are
 * reached through DialogUtils.INSTANCE.
 */
package com.belnotra.sysdk.utils

import android.app.Activity
import android.widget.TextView

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.ui.login.AutoLoginDialog
import com.belnotra.sysdk.ui.login.CustomNoticeDialog
import com.belnotra.sysdk.ui.login.ExitGameDialog
import com.belnotra.sysdk.ui.login.ForgetPwdDialog
import com.belnotra.sysdk.ui.login.KfDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.LoginSuccessDialog
import com.belnotra.sysdk.ui.login.MobileRegisterDialog
import com.belnotra.sysdk.ui.login.OneKeyRegisterDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.login.SetPwdDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.ui.login.UserAgreementDialog
import com.belnotra.sysdk.ui.login.UsernameRegisterDialog
import com.belnotra.sysdk.ui.login.VerifyCodeDialog
import com.belnotra.sysdk.ui.pay.PayDialog
import com.belnotra.sysdk.ui.real_name.AntiAddictionNoticeDialog
import com.belnotra.sysdk.ui.real_name.CommonAntiAddictionDialog
import com.belnotra.sysdk.ui.user.AccountDialog
import com.belnotra.sysdk.ui.user.ActivityDetailDialog
import com.belnotra.sysdk.ui.user.ActivityDialog
import com.belnotra.sysdk.ui.user.BindMobileDialog
import com.belnotra.sysdk.ui.user.CancelAccountDialog
import com.belnotra.sysdk.ui.user.FanLiDialog
import com.belnotra.sysdk.ui.user.FanLiPageDialog
import com.belnotra.sysdk.ui.user.FloatHomeDialog
import com.belnotra.sysdk.ui.user.FloatVoucherDialog
import com.belnotra.sysdk.ui.user.GiftDetailDialog
import com.belnotra.sysdk.ui.user.GiftListDialog
import com.belnotra.sysdk.ui.user.KaiFuDialog
import com.belnotra.sysdk.ui.user.ModifyPwdByMobileDialog
import com.belnotra.sysdk.ui.user.ModifyPwdDialog
import com.belnotra.sysdk.ui.user.NoticeDialog
import com.belnotra.sysdk.ui.user.PayListDialog
import com.belnotra.sysdk.ui.user.PlatCoinRechargeDialog
import com.belnotra.sysdk.ui.user.QuestionDialog
import com.belnotra.sysdk.ui.user.TaskListDialog
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.CommonDialog2

import kotlin.jvm.JvmStatic

object DialogUtils {
    @JvmStatic
    fun showAutoLoginDialog(activity: Activity) {
        AutoLoginDialog().show(activity)
    }

    @JvmStatic
    fun showLoginDialog(activity: Activity) {
        LoginDialog().show(activity)
    }

    /**
     * 展示提示框
     */
    @JvmStatic
    fun showCommonDialog(
        activity: Activity,
        title: String,
        msg: String,
        cancelVisible: Boolean = true,
        confirmText: String = "确定",
        confirmListener: ((TextView, CommonDialog) -> Unit) = { _, dialog ->
            dialog.dismissAllowingStateLoss()
        }
    ) {
        // The listener is assigned on the instance after newInstance returns, before show. The
        // default confirm lambda only calls dismissAllowingStateLoss, and a listener passed by the
        // caller replaces that lambda rather than adding to it. Because the function is @JvmStatic
        // without @JvmOverloads, Java callers must pass all six arguments, defaults included.
        CommonDialog.newInstance(
            title,
            msg,
            cancelVisible,
            confirmText = confirmText
        ).apply {
            this.confirmListener = confirmListener
        }.show(activity)
    }

    /**
     * 展示客服弹窗
     */
    fun showKfDialog(activity: Activity, showRoleInfo: Boolean = false) {
        // Not @JvmStatic, so Java reaches it through DialogUtils.INSTANCE and must pass
        // showRoleInfo, which Kotlin callers may omit to get false.
        KfDialog.newInstance(showRoleInfo).show(activity)
    }

    /**
     * 展示用户名注册弹窗
     */
    fun showUsernameRegDialog(activity: Activity) {
        UsernameRegisterDialog().show(activity)
    }

    /**
     * 展示一键注册弹窗
     */
    fun showOneKeyRegDialog(activity: Activity, pwd: String, userInfo: UserInfo) {
        // pwd and userInfo go to the factory unchanged; no check is made on them here.
        OneKeyRegisterDialog.newInstance(pwd, userInfo).show(activity)
    }

    /**
     * 展示手机号注册弹窗
     */
    fun showMobileRegDialog(activity: Activity) {
        MobileRegisterDialog().show(activity)
    }

    /**
     * 展示验证码弹窗
     */
    fun showVerifyCodeDialog(activity: Activity) {
        VerifyCodeDialog().show(activity)
    }

    /**
     * 展示忘记密码弹窗
     */
    fun showForgetPwdDialog(activity: Activity) {
        ForgetPwdDialog().show(activity)
    }

    /**
     * 展示用户协议弹窗
     * @param type 协议类型，默认为 1
     */
    fun showUserAgreementDialog(activity: Activity, type: Int = 1) {
        // type is forwarded as given; a call without it passes 1.
        UserAgreementDialog.newInstance(type).show(activity)
    }

    /**
     * 展示小号弹窗
     */
    fun showSmallUsernameDialog(activity: Activity) {
        SmallUsernameDialog.newInstance().show(activity)
    }

    /**
     * 展示实名认证弹窗
     */
    @JvmStatic
    fun showRealNameDialog(
        activity: Activity,
        smallUsername: SmallUsername? = null,
        from: Int = 0,
        showLater: Boolean = true
    ) {
        // Every parameter after activity has a default, so showRealNameDialog(activity) forwards
        // null, 0 and true to newInstance.
        RealNameDialog.newInstance(smallUsername, from, showLater).show(activity)
    }

    /**
     * 展示设置密码弹窗
     */
    fun showSetPwdDialog(activity: Activity, setPwdEntity: SetPwdEntity) {
        SetPwdDialog.newInstance(setPwdEntity).show(activity)
    }

    /**
     * 展示个人中心弹窗
     */
    @JvmStatic
    fun showFloatHomeDialog(activity: Activity) {
        FloatHomeDialog().show(activity)
    }

    /**
     * 展示注销弹窗
     */
    @JvmStatic
    fun showCancelAccountDialog(activity: Activity) {
        CancelAccountDialog().show(activity)
    }

    /**
     * 展示返利弹窗
     */
    fun showFanLiDialog(activity: Activity) {
        FanLiDialog().show(activity)
    }

    /**
     * 展示返利记录弹窗
     */
    fun showFanliLogDialog(activity: Activity) {
        // Uses the same FanLiPageDialog as showVipDialog; only the vip flag differs, false here.
        FanLiPageDialog.newInstance(vip = false).show(activity)
    }

    /**
     * 展示VIP弹窗
     */
    fun showVipDialog(activity: Activity) {
        // vip = true is the single difference from showFanliLogDialog.
        FanLiPageDialog.newInstance(vip = true).show(activity)
    }

    /**
     * 展示账号弹窗
     */
    fun showAccountDialog(activity: Activity) {
        AccountDialog().show(activity)
    }

    /**
     * 展示绑定手机弹窗
     */
    fun showBindMobileDialog(activity: Activity, fromType: Int, pid: String? = null) {
        // fromType has no default and must always be supplied; pid may be null and is forwarded as
        // is.
        BindMobileDialog.newInstance(fromType, pid).show(activity)
    }

    /**
     * 修改密码弹窗
     */
    fun showModifyPwdDialog(activity: Activity) {
        ModifyPwdDialog().show(activity)
    }

    /**
     * 领取礼包弹窗
     */
    fun showGiftListDialog(activity: Activity) {
        GiftListDialog().show(activity)
    }

    /**
     * 礼包详情弹窗
     */
    fun showGiftDetailDialog(activity: Activity, id: String) {
        GiftDetailDialog.newInstance(id).show(activity)
    }

    /**
     * 充值记录弹窗
     */
    fun showPayListDialog(activity: Activity) {
        PayListDialog().show(activity)
    }

    /**
     * 我的反馈弹窗
     */
    fun showFeedbackDialog(activity: Activity) {
        // The dialog opened here is QuestionDialog, whatever the function name suggests.
        QuestionDialog().show(activity)
    }

    /**
     * 登录成功
     */
    fun showLoginSuccessDialog(activity: Activity) {
        LoginSuccessDialog().show(activity)
    }

    /**
     * 短信修改密码弹窗
     */
    fun showModifyPwdByMobileDialog(activity: Activity) {
        ModifyPwdByMobileDialog().show(activity)
    }

    /**
     * 显示公告弹窗
     */
    fun showNoticeDialog(activity: Activity) {
        NoticeDialog.newInstance().show(activity)
    }

    /**
     * 显示自定义公告弹窗
     */
    @JvmStatic
    fun showCustomNoticeDialog(activity: Activity, content: String) {
        CustomNoticeDialog.newInstance(content).show(activity)
    }

    /**
     * 显示开服表弹窗
     */
    fun showKaiFuDialog(activity: Activity) {
        KaiFuDialog().show(activity)
    }

    /**
     * 显示代金券弹窗
     */
    fun showVoucherDialog(activity: Activity) {
        FloatVoucherDialog().show(activity)
    }

    /**
     * 显示任务列表弹窗
     */
    fun showIntegralDialog(activity: Activity) {
        // The dialog opened here is TaskListDialog.
        TaskListDialog().show(activity)
    }

    /**
     * 显示活动弹窗
     */
    fun showActivityDialog(activity: Activity) {
        ActivityDialog().show(activity)
    }

    /**
     * 显示平台币充值弹窗
     */
    fun showPlatCoinRechargeDialog(
        activity: Activity, coinAmount: Float = 0f, toSmcPage: Boolean = false,
        goodsPrice: Float = 0f,
        payInitEntity: PayInitEntity? = null,
        onDismiss: () -> Unit
    ) {
        // setDismissListener is chained between newInstance and show, so onDismiss is registered
        // before the dialog appears. onDismiss has no default, so every caller must supply it. For
        // example, showPlatCoinRechargeDialog(activity, onDismiss = {}) passes 0f, false, 0f and
        // null to newInstance.
        PlatCoinRechargeDialog.newInstance(
            coinAmount,
            toSmcPage,
            goodsPrice,
            payInitEntity
        ).setDismissListener(onDismiss).show(activity)
    }

    /**
     * 显示活动详情弹窗
     */
    fun showActivityDetailDialog(activity: Activity, activityEntity: ActivityEntity) {
        ActivityDetailDialog.newInstance(activityEntity).show(activity)
    }

    /**
     * 显示支付弹窗
     */
    @JvmStatic
    fun showPayDialog(activity: Activity, payParams: PayParams) {
        // payParams is passed to PayDialog.newInstance unchanged.
        PayDialog.newInstance(payParams).show(activity)
    }

    /**
     * 展示提示框
     */
    @JvmStatic
    fun showCommonDialog2(
        activity: Activity,
        title: String,
        msg: String,
        cancelText: String = "退出游戏",
        confirmText: String = "知道了",
        cancelListener: ((TextView, CommonDialog2) -> Unit) = { _, dialog ->
            dialog.dismissAllowingStateLoss()
        },
        confirmListener: ((TextView, CommonDialog2) -> Unit) = { _, dialog ->
            dialog.dismissAllowingStateLoss()
        }
    ) {
        // Both listeners are assigned after construction, and by default each one only calls
        // dismissAllowingStateLoss. The default cancel lambda therefore just closes the dialog,
        // whatever label cancelText shows, so any other action on cancel has to come from a
        // caller-supplied cancelListener.
        CommonDialog2.newInstance(
            title,
            msg,
            cancelText,
            confirmText
        ).apply {
            this.confirmListener = confirmListener
            this.cancelListener = cancelListener
        }.show(activity)
    }

    /**
     * 展示防沉迷提示框
     */
    @JvmStatic
    fun showAntiAddictionDialog(
        activity: Activity,
        title: String,
        msg: String,
        showRich: Boolean = true,
        confirmListener: ((TextView, CommonAntiAddictionDialog) -> Unit) = { _, dialog ->
            dialog.dismissAllowingStateLoss()
        }
    ) {
        // The listener goes in through setConfirmListener rather than a property, unlike
        // CommonDialog and CommonDialog2. showRich becomes the third factory argument and is true
        // unless the caller overrides it.
        CommonAntiAddictionDialog.newInstance(
            title,
            msg,
            showRich
        ).apply {
            setConfirmListener(confirmListener)
        }.show(activity)
    }

    /**
     * 展示防沉迷限制弹窗
     */
    @JvmStatic
    fun showAntiAddict(
        activity: Activity,
        type: Int,
        exitAction: (TextView, CommonAntiAddictionDialog) -> Unit,
        onContinue: () -> Unit
    ) {
        // TYPE_PLAY_GAME_TIMING shows the server's play-time rule (duration_limit_note). Confirm
        // runs exitAction; onContinue runs whenever the dialog goes away (back key, exit, the
        // activity's end), so it checks itself whether the player is still in the game.
        val msg = if (type == CommonAntiAddictionDialog.TYPE_PLAY_GAME_TIMING) {
            // If initEntity or its duration_limit_note is null, the message falls back to an empty
            // string, the same as for every other type, so newInstance never receives null here.
            Config.initEntity?.duration_limit_note ?: ""
        } else {
            ""
        }
        // The title is fixed and showRich is always true here, whereas showAntiAddictionDialog
        // takes both from its caller.
        CommonAntiAddictionDialog.newInstance(
            "防沉迷限制",
            msg,
            true
        ).apply {
            setConfirmListener(exitAction)
            setDismissListener(onContinue)
        }.show(activity)
    }

    @JvmStatic
    fun showAntiAddictionNoticeDialog(activity: Activity) {
        AntiAddictionNoticeDialog.newInstance().show(activity)
    }

    @JvmStatic
    fun showExitGameDialog(activity: Activity) {
        ExitGameDialog().show(activity)
    }
}
