/*
 * Registers an account by phone number from a dialog that collects a mobile number, an SMS code
 * and a password. The get-code button checks the number and requests an SMS with an MD5 signature,
 * then starts the countdown on that button once the request succeeds. The login button checks all
 * three fields and the agreement checkbox, then sends the registration request. On success it may
 * store the credentials locally, passes the result to UserHelper.loginSuccess, closes itself and
 * shows the success dialog. Going back reopens the login dialog.
 */
package com.belnotra.sysdk.ui.login

import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPhoneNumLegal
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

// 手机号注册 Dialog
class MobileRegisterDialog : BaseDialog() {

    companion object {
        private const val TAG = "PhoneNumRegisterDialog"
    }

    /**
     * Starts false, so the password is hidden; each tap on the eye icon flips it and picks the
     * matching icon.
     */
    private var mPwdVisibility = false //密码可见性，默认不可见

    /**
     * Views are looked up by resource name on first use, so they are only touched from click
     * handlers and teardown, after the layout exists.
     */
    private val mEtMobile by lazy { findView("mw_et_mobile") as EditText }
    private val mEtCode by lazy { findView("mw_et_code") as EditText }
    private val mEtPwd by lazy { findView("mw_et_pwd") as EditText }
    private val mCheckBox by lazy { findView("mw_checkbox") as CheckBox }
    private val mTvGetCode by lazy { findView("mw_tv_get_code") as CountDownTimerTextView }

    override fun getLayoutName() = "mw_mobile_register"

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity)
        }
        // Switching to username registration closes this dialog instead of returning to login.
        setClickListener("mw_tv_to_username_register") {
            DialogUtils.showUsernameRegDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_get_code") {
            getCode()
        }
        setClickListener("mw_tv_login") {
            login()
        }
        setClickListener("mw_tv_user_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity)
        }
        setClickListener("mw_tv_private_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY)
        }
        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(ResourceUtils.getDrawableId(
                mActivity,
                if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"
            ))
            // Puts the cursor back at the end of the typed password after the visibility change.
            mEtPwd.setSelection(mEtPwd.length())
        }
    }

    /**
     * Checks run in order (mobile, code, password, agreement), and the first failure stops the
     * request.
     */
    private fun login() {
        val mobile = mEtMobile.text.toString().trim()
        if (!mobile.checkPhoneNumLegal(mActivity)) return

        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) {
            ToastUtils.showToast(mActivity, "请输入短信验证码")
            return
        }

        val pwd = mEtPwd.text.toString().trim()
        if (!pwd.checkPwdLegal(mActivity)) return

        if (!mCheckBox.isChecked) {
            ToastUtils.showToast(mActivity, "请先同意用户注册协议和隐私政策")
            return
        }

        // The callback's result seeds the stored entity, but the username and password saved are
        // the trimmed values typed here.
        request(RetrofitClient.api.mobileRegister(code, mobile, pwd)) { it ->
            //注册成功
            showToast("注册成功")
            //保存账号信息
            if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                val dao = UserInfoDao(mActivity)
                val entity = UserInfoDaoEntity(it)
                entity.username = mobile
                entity.pwd = pwd
                dao.insert(entity)
                // The database is closed right after the single insert.
                dao.closeDataBase()
            }
            //登录成功
            UserHelper.loginSuccess(it)
            // This dialog closes before the success dialog opens.
            dismissAllowingStateLoss()
            DialogUtils.showLoginSuccessDialog(mActivity)
        }
    }

    private fun getCode() {
        val mobile = mEtMobile.text.toString().trim()
        if (!mobile.checkPhoneNumLegal(mActivity)) return

        val type = Constant.SMS_TYPE_REGISTER
        // The MOBILE, type and app id are joined as a query string, and CLIENT_KEY is appended
        // with no separator, e.g. "appid=<APP_ID>&mobile=13800000000&type=<type><CLIENT_KEY>",
        // before MD5 hashing.
        val sign =
            "appid=" + SdkConstants.APP_ID + "&mobile=" + mobile + "&type=" + type + SdkConstants.CLIENT_KEY
        Logger.i(TAG, "SIGN:" + MD5Util.md5(sign))
        // The countdown starts only after the SMS request succeeds.
        request(RetrofitClient.api.sendSms(mobile, type, MD5Util.md5(sign))) {
            ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
            //开始倒计时
            mTvGetCode.startCountDown()
        }
    }

    override fun initData() {
    }

    override fun onBackPressed() {
        // The login dialog is shown before super closes this one.
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the countdown view when this dialog's view is torn down.
        mTvGetCode.release()
    }

}
