/*
 * A dialog that lets the logged-in user reset their password using an SMS code sent to their bound
 * mobile number. The bound number is read from UserHelper each time. initView shows that number
 * masked. getCode asks the server to send the SMS. recoverPwd checks the entered code and new
 * password, signs the request and submits it. On success, or when going back, onBackPressed
 * reopens the account dialog before this one closes.
 */
package com.belnotra.sysdk.ui.user

import android.annotation.SuppressLint
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

class ModifyPwdByMobileDialog : BaseDialog() {

    private val mEtCode by lazy { findView("mw_et_code") as EditText }
    private val mEtPwd by lazy { findView("mw_et_pwd") as EditText }
    /**
     * Acts as the send-code button. Its countdown starts only after the SMS request succeeds, and
     * the view is released in onDestroyView.
     */
    private val mTvGetCode by lazy { findView("mw_tv_get_code") as CountDownTimerTextView }

    private val mIvMobileClear by lazy { findView("mw_iv_mobile_clear") as ImageView }

    /**
     * The password starts hidden, and each tap on the eye icon flips this flag.
     */
    private var mPwdVisibility = false

    override fun getLayoutName() = "mw_modify_pwd_by_mobile"

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val tvMobileTips = findView("mw_tv_mobile_tips") as TextView
        // The masked number keeps the first three characters and everything from index 7 on, so
        // 13812345678 shows as 138****5678.
        tvMobileTips.text =
            StringBuilder().append("请先验证已绑定的手机号，并设置新密码\n")
                .append("${UserHelper.getUserInfo()?.mobile?.substring(0, 3)}****")
                .append("${UserHelper.getUserInfo()?.mobile?.substring(7, UserHelper.getUserInfo()?.mobile?.length!!)}")
                .toString()
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }

        setClickListener("mw_tv_ok") {
            recoverPwd()
        }

        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }

        mTvGetCode.clickListener {
            getCode()
        }

        // Opens the other modify-password dialog first, then closes this one.
        setClickListener("mw_tv_to_modify_pwd") {
            DialogUtils.showModifyPwdDialog(mActivity)
            dismissAllowingStateLoss()
        }

        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(
                ResourceUtils.getDrawableId(
                    mActivity,
                    if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"
                )
            )
            // Puts the cursor back at the end of the typed password after the visibility switch.
            mEtPwd.setSelection(mEtPwd.text.length)
        }

    }

    /**
     * 找回密码流程
     */
    private fun recoverPwd() {

        val code = mEtCode.text.toString().trim()

        // An empty code stops here with a toast, before any network call.
        if (code.isEmpty()) {
            showToast("请输入短信验证码")
            return
        }
        val pwd = mEtPwd.text.toString().trim()

        // checkPwdLegal returns false for a rejected password, and the method returns without
        // sending anything.
        if (!pwd.checkPwdLegal(mActivity)) {
            return
        }
        val userInfo = UserHelper.getUserInfo()
        // The fields are joined in a fixed order, mobile, code, password, appid, then the client
        // key with no separator. The MD5 of that string is sent as the signature, so changing the
        // order or any value changes the signature.
        val sign =
            StringBuilder().append("mobile=${userInfo?.mobile}").append("&code=$code")
                .append("&password=$pwd")
                .append("&appid=${SdkConstants.APP_ID}").append(SdkConstants.CLIENT_KEY)
                .toString()
        // On success, onBackPressed sends the user back to the account dialog.
        request(
            RetrofitClient.api.recoverPwd(
                UserHelper.getUserInfo()?.mobile ?: "",
                code, pwd, MD5Util.md5(sign)
            ),
            success = {
                showToast("密码找回成功")
                onBackPressed()
            }
        )
    }

    private fun getCode() {
        val userInfo = UserHelper.getUserInfo()
        // This signature uses its own field order: appid, mobile, then the SMS type, followed by
        // the client key.
        val sign =
            StringBuilder().append("appid=${SdkConstants.APP_ID}").append("&mobile=${userInfo?.mobile}")
                .append("&type=${Constant.SMS_TYPE_RECOVER_PWD}").append(SdkConstants.CLIENT_KEY).toString()
        request(
            RetrofitClient.api.sendSms(
                UserHelper.getUserInfo()?.mobile ?: "", Constant.SMS_TYPE_RECOVER_PWD, MD5Util.md5(sign)
            ),
            success = {
                ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
                mTvGetCode.startCountDown()
            }
        )
    }

    override fun initData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the countdown widget when the view goes away.
        mTvGetCode.release()
    }

    override fun onBackPressed() {
        // Both the back arrow and a successful reset pass through here, so the account dialog is
        // shown before this dialog closes.
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }
}
