/*
 * A password-recovery dialog: the user enters a phone number, asks for an SMS code, then submits
 * the code with a new password. Both requests first validate the phone number and then sign their
 * parameters by joining them with the client key and hashing the string with MD5. The get-code
 * countdown starts only inside the SMS request's callback, and its timer is released when the view
 * is destroyed. Leaving the dialog, by the back button or after a successful reset, reopens the
 * login dialog.
 */
package com.belnotra.sysdk.ui.login

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPhoneNumLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * 找回密码
 */
class ForgetPwdDialog : BaseDialog() {

    override fun getLayoutName(): String = "mw_forget_pwd"

    /**
     * Views are looked up by resource name on first access, so they must not be read before the
     * layout exists.
     */
    private val mEtMobile: EditText by lazy { findView<EditText>("mw_et_mobile") }
    private val mEtCode: EditText by lazy { findView<EditText>("mw_et_code") }
    private val mEtPwd: EditText by lazy { findView<EditText>("mw_et_pwd") }
    internal val mIvMobileClear: ImageView by lazy { findView<ImageView>("mw_iv_mobile_clear") }
    private val mTvGetCode: CountDownTimerTextView by lazy { findView<CountDownTimerTextView>("mw_tv_get_code") }

    override fun initView() {}

    override fun initListener() {

        setClickListener("mw_iv_back") {
            onBackPressed()
        }

        setClickListener("mw_tv_ok") {
            recoverPwd()
        }

        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity)
        }

        mEtMobile.addTextChangedListenerDsl {

            afterTextChanged {
                // INVISIBLE rather than GONE keeps the icon's space, so the input field does not
                // shift as text appears.
                mIvMobileClear.visibility = if (null == it || it.isEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
        }

        mIvMobileClear.setOnClickListener {
            // Clearing the text fires afterTextChanged above, which hides this clear icon again.
            mEtMobile.text = null
        }

        mTvGetCode.clickListener {
            getCode()
        }

        setClickListener("mw_iv_pwd_visible") { view ->
            mPwdVisibility = !mPwdVisibility
            changeVisible(mEtPwd, mPwdVisibility)
            (view as ImageView).setImageResource(
                    ResourceUtils.getDrawableId(mActivity,
                            if (mPwdVisibility) {
                                "mw_ic_pwd_visible"
                            } else {
                                "mw_ic_pwd_invisible"
                            }))
            // Places the cursor after the last character once the password visibility has been
            // switched.
            mEtPwd.setSelection(mEtPwd.length())
        }
    }

    /**
     * 密码是否可见
     */
    private var mPwdVisibility = false

    /**
     * 找回密码
     */
    private fun recoverPwd() {
        // The trimmed values are what get both signed and sent, so spaces around the password are
        // dropped.
        val mobile = mEtMobile.text.toString().trim()
        if (!checkPhoneNumLegal(mobile, mActivity)) {
            return
        }
        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) {
            showToast("请输入短信验证码")
            return
        }
        val pwd = mEtPwd.text.toString().trim()
        if (pwd.isEmpty()) {
            showToast("请输入密码")
            return
        }

        // For mobile 13800000000, code 1234 and password abc, the hashed string is
        // "mobile=13800000000&code=1234&password=abc&appid=" followed by APP_ID and then
        // CLIENT_KEY, with no separator before the key; reordering the fields changes the hash.
        val sign = "mobile=" + mobile + "&code=" + code + "&password=" + pwd +
                "&appid=" + SdkConstants.APP_ID + SdkConstants.CLIENT_KEY
        request(RetrofitClient.api.recoverPwd(mobile, code, pwd, MD5Util.md5(sign)),
                success = {
                    showToast("密码找回成功")
                    onBackPressed()
                })
    }

    /**
     * 获取验证码
     */
    private fun getCode() {
        val mobile = mEtMobile.text.toString().trim()
        if (!checkPhoneNumLegal(mobile, mActivity)) {
            return
        }

        // Field order here differs from recoverPwd: appid comes first, then mobile and type. The
        // signed type must equal the type passed to sendSms, or the sign will not match.
        val sign = "appid=" + SdkConstants.APP_ID + "&mobile=" + mobile + "&type=" + Constant.SMS_TYPE_RECOVER_PWD + SdkConstants.CLIENT_KEY
        // The lambda runs through request's callback, so the countdown begins only after the send
        // call returns to it.
        request(RetrofitClient.api.sendSms(mobile, Constant.SMS_TYPE_RECOVER_PWD, MD5Util.md5(sign))) {
            ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
            mTvGetCode.startCountDown()
        }

    }

    override fun initData() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the countdown so its timer does not outlive the view it updates.
        mTvGetCode.release()
    }

    override fun onBackPressed() {
        // The login dialog is shown before this one closes, and a successful recovery also returns
        // to login through this path.
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }

}
