/*
 * Lets the player prove control of the bound mobile before changing it. The tips line shows the
 * masked number, and get-code asks the server for an unbind SMS to that number and starts the
 * button's countdown. OK sends the entered code with the same number. On that call's success
 * block, the bind-mobile dialog opens in change mode and this one closes.
 */
package com.belnotra.sysdk.ui.login

import android.widget.EditText
import android.widget.TextView

import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.user.BindMobileDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * Verifies the bound mobile with an SMS code before it can be changed; on success the bind-mobile
 * screen opens to bind the new number.
 */
class VerifyCodeDialog : BaseDialog() {

    private val mEtCode by lazy { findView<EditText>("mw_et_code") }
    private val mTvGetCode by lazy { findView<CountDownTimerTextView>("mw_tv_get_code") }

    /**
     * Read from the stored user on every access, so each request uses the number as stored at that
     * moment; it is empty when no user info is stored.
     */
    private val mobile: String
        get() = UserHelper.getUserInfo()?.mobile ?: ""

    override fun getLayoutName(): String = "mw_verify_code"

    override fun initView() {
        // Masks the middle digits, as on the account screen (which opens this only when a mobile
        // is bound).
        val mobile = mobile
        // For 12345678901 this shows 123****8901: the first three characters, four stars, then
        // everything from index 7 to the end.
        findView<TextView>("mw_tv_mobile_tips").text =
            "请验证已绑定的手机号：${mobile.substring(0, 3)}****${mobile.substring(7, mobile.length)}"
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
        mTvGetCode.clickListener {
            getCode()
        }
        setClickListener("mw_tv_ok") {
            unBindMobile()
        }
    }

    override fun initData() {
    }

    private fun getCode() {
        val mobile = mobile
        // The signed text is appid, mobile and type, followed directly by the client key and
        // hashed with MD5Util.md5. The field order and the unseparated key must stay as they are,
        // since the digest travels as sign with the same mobile and type.
        val sign = StringBuilder()
            .append("appid=").append(SdkConstants.APP_ID)
            .append("&mobile=").append(mobile)
            .append("&type=").append(Constant.SMS_TYPE_UNBIND)
            .append(SdkConstants.CLIENT_KEY)
            .toString()
        // On the success block a toast confirms the send and the get-code view starts its
        // countdown.
        request(
            RetrofitClient.api.sendSms(mobile, Constant.SMS_TYPE_UNBIND, MD5Util.md5(sign)),
            codeSuccessBlock = {
                ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
                mTvGetCode.startCountDown()
            })
    }

    private fun unBindMobile() {
        val code = mEtCode.text.toString().trim()
        // A blank code is rejected locally, so no request is made.
        if (code.isEmpty()) {
            showToast("请输入短信验证码")
            return
        }
        val mobile = mobile
        // Same field order as the bind-mobile signature: uid, mobile, appid, code, then the key.
        val sign = StringBuilder()
            .append("uid=").append(UserHelper.getUserInfo()?.uid)
            .append("&mobile=").append(mobile)
            .append("&appid=").append(SdkConstants.APP_ID)
            .append("&code=").append(code)
            .append(SdkConstants.CLIENT_KEY)
            .toString()
        // On the success block the bind-mobile dialog opens with FROM_CHANGE_BIND_MOBILE and only
        // then is this dialog dismissed, taking the player straight to binding the new number.
        request(
            RetrofitClient.api.unBindMobile(mobile = mobile, code = code, sign = MD5Util.md5(sign)),
            codeSuccessBlock = {
                DialogUtils.showBindMobileDialog(mActivity, BindMobileDialog.FROM_CHANGE_BIND_MOBILE)
                dismissAllowingStateLoss()
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown view is released together with the dialog's view, so its countdown is not
        // left tied to a view that is gone.
        mTvGetCode.release()
    }

    override fun onBackPressed() {
        // Back reopens the account screen first, then lets the dialog handle back itself.
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }
}
