/*
 * Shows the account's cancellation state and lets the user apply for cancellation or withdraw an
 * application. initData triggers a signed status request, and handleStatus stores the returned
 * entity in mCancelAccountEntity. It then sets the button text, the button background and the
 * visibility of the checkbox, tips and countdown from the entity's cancelApply and cancelChecking
 * flags. The button's click handler branches on the same flags, so a status fetch must succeed
 * before any click. After a successful apply or withdrawal, and when the countdown finishes, the
 * code changes the entity locally and calls handleStatus again to redraw.
 */
package com.belnotra.sysdk.ui.user

import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.CancelAccountEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.ext.setVisibleOrInvisible
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.SpannableStringUtils

class CancelAccountDialog : BaseDialog() {

    private val mSVContent by lazy { findView<ScrollView>("mw_scrollView") }
    internal val mTvState by lazy { findView<TextView>("mw_tv_state") }
    private val mTvCancelAccount by lazy { findView<TextView>("mw_tv_ok") }
    internal val mTvCountDown by lazy { findView<TextView>("mw_tv_countdown") }
    private val mCheckBox by lazy { findView<CheckBox>("mw_cb") }
    internal val mFlTips by lazy { findView<FrameLayout>("mw_fl_tips")}
    /**
     * Only handleStatus assigns this, so reading it before the first successful status response
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mCancelAccountEntity: CancelAccountEntity
    /**
     * Kept so the countdown can be cancelled when the state changes or the view is destroyed; it
     * is null while no countdown is running.
     */
    private var mCountDownTimer: CountDownTimer? = null

    override fun getLayoutName(): String {
        return "mw_cancel_account"
    }

    override fun initView() {
        findView<TextView>("mw_tv_nickname").text = "亲爱的${UserHelper.getUserInfo()?.username}，感谢您为魔玩助手带来的美好！"

    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }

        // The order of the checks matters: if both flags were set, cancelApply wins and the
        // withdrawal path runs.
        mTvCancelAccount.setOnClickListener {
            if(mCancelAccountEntity.cancelApply) {
                cancelApply()
            } else if (mCancelAccountEntity.cancelChecking) {
                showToast("注销审核中，如有问题请联系客服")
            } else {
                showCancelAccountConfirmDialog()
            }
        }

    }

    /**
     * Both confirm paths finish the same way: they mark the entity (setNormal here, setCancelApply
     * on apply), stop any running timer and redraw, so a timer from an earlier state never keeps ticking.
     */
    private fun cancelApply() {
        // The signature is an MD5 over appid, token, uid and status=0, with the client key
        // appended with no separator; cancelAccount signs the same fields with status=1.
        DialogUtils.showCommonDialog2(mActivity, "取消账号注销", "撤销注销后，7天内将不能再次撤销，是否确认撤销账号注销？", cancelText = "取消", confirmText = "确定",
            confirmListener = { _, dialog ->
                dialog.dismissAllowingStateLoss()
                val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&token=${UserHelper.getUserInfo()?.token}&uid=${UserHelper.getUserInfo()?.uid}&status=0${SdkConstants.CLIENT_KEY}")
                request(RetrofitClient.api.cancelAccount(status = 0, sign = sign), success = {
                    mCancelAccountEntity.setNormal()
                    mCountDownTimer?.cancel()
                    mCountDownTimer = null
                    handleStatus(mCancelAccountEntity)
                    showToast("提交成功，审核通过后将直接注销账号！")
                })
            })
    }

    private fun showCancelAccountConfirmDialog() {
        // Only the apply path is gated by the agreement checkbox; withdrawing needs no tick.
        if (!mCheckBox.isChecked) {
            showToast("请勾选协议并知悉注销条款")
        } else {
            DialogUtils.showCommonDialog2(mActivity, "注销账户", "注销账号后，您当前魔玩账户上的魔豆、平台币等将被清空，是否确认注销？", cancelText = "取消", confirmText = "确定",
                confirmListener = { _, dialog ->
                    dialog.dismissAllowingStateLoss()
                    cancelAccount()
                })
        }
    }

    private fun cancelAccount() {
        val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&token=${UserHelper.getUserInfo()?.token}&uid=${UserHelper.getUserInfo()?.uid}&status=1${SdkConstants.CLIENT_KEY}")
        request(RetrofitClient.api.cancelAccount(status = 1, sign = sign), success = {
            mCancelAccountEntity.setCancelApply()
            mCountDownTimer?.cancel()
            mCountDownTimer = null
            handleStatus(mCancelAccountEntity)
            showToast("提交成功，审核通过后将直接注销账号！")
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops further onTick and onFinish calls, which would otherwise write to views of a
        // destroyed dialog.
        mCountDownTimer?.cancel()
    }

    /**
     * After the default back handling, the account dialog is shown again through DialogUtils.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        DialogUtils.showAccountDialog(mActivity)
    }

    override fun initData() {
        getStatus()

    }

    internal fun getStatus() {
        // The status query signs only appid, token and uid plus the client key, with no status
        // field.
        val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&token=${UserHelper.getUserInfo()?.token}&uid=${UserHelper.getUserInfo()?.uid}${SdkConstants.CLIENT_KEY}")
        // On failure the state text becomes a retry prompt whose click calls getStatus again; no
        // loading dialog is shown.
        request(RetrofitClient.api.getCancelAccountStatus(sign = sign),
            errorBlock = {
                mTvState.text = "加载失败，点击重新加载"
                mTvState.setOnClickListener { getStatus() }
            },
            isShowDialog = false,
            success = { handleStatus(it) })
    }

    /**
     * Callers cancel any existing timer before calling this, because the method starts a new timer
     * without stopping the old one.
     */
    internal fun handleStatus(it: CancelAccountEntity) {
        mCancelAccountEntity = it
        mSVContent.visible()
        mTvState.gone()
        mTvCancelAccount.text = if (it.cancelApply) "撤销注销"
                                else if (it.cancelChecking) "注销账号审核中..."
                                else "申请注销"
        mTvCancelAccount.setBackgroundResource(ResourceUtils.getDrawableId(mActivity, if (it.cancelChecking) "mw_cancel_account_checking" else "mw_common_btn_blue_bg"))
        // The tips are made invisible rather than gone, so they keep their space; the checkbox
        // shows only in the normal state, and the countdown only while an application is pending.
        mFlTips.setVisibleOrInvisible(!it.cancelChecking)
        mCheckBox.setVisibleOrGone(!it.cancelApply && !it.cancelChecking)
        mTvCountDown.setVisibleOrGone(it.cancelApply)
        if (it.cancelApply) {
            // 有效期倒计时
            val l = it.expire_time
            if (l > 0) {
                // expire_time is counted in seconds: for example, 90 gives 90,050 ms, ticking once
                // per second.
                mCountDownTimer = object : CountDownTimer(1000*l+50, 1000) {
                    override fun onFinish() {
                        mFlTips.invisible()
                        // When time runs out, the state switches to checking locally with no
                        // server call, and the view is redrawn.
                        mCancelAccountEntity.setCancelChecking()
                        handleStatus(mCancelAccountEntity)
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        var d: Long
                        var h: Long
                        var m: Long
                        var l: Long
                        // For example, 90,061,000 ms gives d = 1 (86,400,000 ms), remainder
                        // 3,661,000, so h = 1; the remainder 61,000 gives m = 1, and the seconds
                        // are dropped.
                        d = millisUntilFinished / (3600000L * 24)
                        l = millisUntilFinished % (3600000L * 24)
                        h = l / 3600000L
                        l %= 3600000L
                        m = l / 60000
                        // Each unit is padded to two digits, so 1 shows as "01" and 12 stays "12".
                        val daysStr = if (d < 10 ) "0$d" else "$d"
                        val hoursStr = if (h < 10) "0$h" else "$h"
                        val minutesStr = if (m < 10) "0$m" else "$m"
                        val spannable = SpannableStringUtils.getBuilder("撤销申请倒计时")
                            .append("${daysStr}天${hoursStr}小时${minutesStr}分")
                            .setForegroundColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, "mw_blue")))
                            .create()
                        mTvCountDown.text = spannable
                    }
                }
                mCountDownTimer?.start()
            }
        }
    }

}
