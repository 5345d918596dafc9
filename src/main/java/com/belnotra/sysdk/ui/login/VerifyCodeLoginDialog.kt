/*
 * Lets a user log in with a mobile number and an SMS code. Views are looked up lazily by resource
 * name, and initListener wires each control to the dialog's actions. getCode validates the number,
 * sends a signed SMS request and starts the countdown. login validates the number, the code and
 * the agreement checkbox, then sends a signed login request. On success it records the user, may
 * save them to the local database, and opens either the set-password dialog or the success dialog.
 */
package com.belnotra.sysdk.ui.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.checkPhoneNumLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

class VerifyCodeLoginDialog: BaseDialog() {
    override fun getLayoutName(): String {
        return "mw_verify_code_login"
    }

    /**
     * Each view is resolved by name on first access, so these are only usable once BaseDialog has
     * inflated the layout.
     */
    private val mEtMobile by lazy {
        findView("mw_et_mobile") as EditText
    }
    private val mEtCode by lazy {
        findView("mw_et_code") as EditText
    }
    private val mTvGetCode by lazy {
        findView("mw_tv_get_code") as CountDownTimerTextView
    }
    internal val mIvUsernameClear by lazy {
        findView("mw_iv_username_clear") as ImageView
    }

    override fun initData() {
    }

    override fun initListener() {
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity)
        }
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        findView<View>("mw_btn_login").clickListener {
            login()
        }
        // Switching to username login reuses the back path, which reopens the login dialog before
        // this one closes.
        setClickListener("mw_tv_to_username_login") {
            onBackPressed()
        }
        // The registration dialog is shown first, and this one is then dismissed with state loss
        // allowed, so the switch still works after the activity has saved its state.
        setClickListener("mw_tv_to_register") {
            DialogUtils.showMobileRegDialog(mActivity)
            dismissAllowingStateLoss()
        }
        mTvGetCode.clickListener {
            getCode()
        }
        setClickListener("mw_tv_user_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity)
        }
        setClickListener("mw_tv_private_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY)
        }
    }

    private fun getCode() {
        val mobile = mEtMobile.text.toString().trim()
        if (!checkPhoneNumLegal(mobile, mActivity)) {
            return
        }
        // 调用发送短信接口
        val sign = "appid=${SdkConstants.APP_ID}" +
                "&mobile=$mobile" +
                "&type=${Constant.SMS_TYPE_LOGIN}" +
                SdkConstants.CLIENT_KEY
        // The signature is the MD5 of the query-style string with the client key appended
        // directly, with no separator. The countdown starts only when the request succeeds.
        request(
            RetrofitClient.api
                .sendSms(mobile, Constant.SMS_TYPE_LOGIN, MD5Util.md5(sign)),
            success = {
                ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
                mTvGetCode.startCountDown()
            })
    }

    override fun initView() {
        mEtMobile.addTextChangedListenerDsl {
            afterTextChanged {
                // The icon becomes INVISIBLE rather than GONE, so it keeps its space and the
                // layout does not shift as the user types.
                mIvUsernameClear.visibility = if (it != null && it.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        }
        mIvUsernameClear.setOnClickListener {
            // Clearing the text fires afterTextChanged, which hides the icon again.
            mEtMobile.text = null
        }
    }

    override fun onBackPressed() {
        // The login dialog is shown before this dialog handles the back press itself.
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }

    private val mCheckbox by lazy {
        findView("mw_checkbox") as CheckBox
    }

    /**
     * 登录
     */
    private fun login() {
        val mobile = mEtMobile.text.toString().trim()
        if (!checkPhoneNumLegal(mobile, mActivity)) {
            return
        }
        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) {
            ToastUtils.showToast(mActivity, "请输入短信验证码")
            return
        }
        // The checks run in the order number, code, agreement, so only the first failure shows a
        // message. SCREEN_TYPE 1 uses the dialog's own toast; any other value uses a centered
        // toast.
        if (!mCheckbox.isChecked) {
            if (SdkConstants.SCREEN_TYPE == 1) {
                showToast("请先阅读并同意用户协议及隐私协议")
            } else {
                ToastUtils.showCenterToast(mActivity, "请先阅读并同意用户协议及隐私协议")
            }
            return
        }
        val sign =
            "mobile=$mobile&code=$code" +
                    "&appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}" +
                    "&system=1&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}"
        // The signed string fixes the field order and sends system=1. The client key follows the
        // machine code directly.
        request(
            RetrofitClient.api
                .codeLogin(mobile, code, MD5Util.md5(sign)),
            success = {
                // 登录成功
                UserHelper.loginSuccess(it)
                // 直接登录的时候更新下数据库
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    // The DAO is opened and closed inside run. The stored username is overwritten
                    // with the typed mobile number so the saved account matches what the user
                    // entered.
                    UserInfoDao(mActivity).run {
                        val daoEntity = UserInfoDaoEntity(it)
                        daoEntity.username = mobile
                        insert(daoEntity)
                        closeDataBase()
                    }
                }
                dismissAllowingStateLoss()
                val time =
                    (Config.initEntity?.try_play_duration ?: 1F) * 60 * 60
                if (it.set_password != null) {
                    // 去设置密码
                    Constant.HAS_SET_PWD = false
                    // A non-null set_password clears HAS_SET_PWD and passes that value to the
                    // set-password dialog. Otherwise the plain success dialog is shown.
                    DialogUtils.showSetPwdDialog(mActivity, it.set_password!!)
                } else {
                    DialogUtils.showLoginSuccessDialog(mActivity)
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown widget is released once the view is torn down, so its timer does not
        // outlive the layout.
        mTvGetCode.release()
    }
}
