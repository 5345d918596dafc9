/*
 * Attempts a silent login when the login flow starts, using either a stored auth token or the last
 * saved username and password, while showing the account name and a countdown on the
 * switch-account button. initData picks the path and fires the request. A success is held back so
 * the dialog stays up for at least three seconds; then the user record is saved locally and the
 * login-success dialog replaces this one. Failures and missing credentials lead to the regular
 * login dialog, as does tapping switch account. mHandler is cleared on switch account and on
 * destroy, so a delayed success cannot fire after those.
 */
package com.belnotra.sysdk.ui.login

import android.os.CountDownTimer
import android.os.Handler
import android.widget.TextView
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PreferencesHelper

class AutoLoginDialog : BaseDialog() {

    /**
     * Set when a login request starts; processLoginSuccess measures elapsed time from it.
     */
    private var mLoginStartTimestamp = 0L

    private val mTvSwitchAccount by lazy {
        findView("mw_tv_switch_account") as TextView
    }

    /**
     * Runs 3.5 s with 1 s ticks; integer division makes a tick at 3500 ms read 3, and onFinish
     * sets the label to 0.
     */
    private val mCountDownTimer = object : CountDownTimer(3500, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            mTvSwitchAccount.text="切换账号(${millisUntilFinished/1000})"
        }

        override fun onFinish() {
            mTvSwitchAccount.text="切换账号(0)"
        }
    }

    private val mHandler = Handler()

    override fun getLayoutName(): String = "mw_auto_login"

    override fun getCancelAble() = false

    /**
     * 85% of screen width, e.g. 1080 px gives 918.
     */
    override fun getDialogWidth(): Int {
        return (SdkConstants.getScreenWidth() * 0.85f).toInt()
    }

    override fun initView() {
    }

    override fun initData() {
        val token = PreferencesHelper.getAuthLoginToken()
        val uid = PreferencesHelper.getAuthLoginUserId()
        // Both token and uid must be non-empty to take the token path; otherwise the
        // saved-password path is tried.
        if (token.isNotEmpty() && uid.isNotEmpty()) {
            mCountDownTimer.start()
            mLoginStartTimestamp = System.currentTimeMillis()
            //免登录
            val userInfoDao = UserInfoDao(mActivity)
            // The token path still requires a saved local record to show its username; without one
            // it falls back to the login dialog.
            val userInfoDaoEntity = userInfoDao.getLastLoginUserInfo()
            if (userInfoDaoEntity != null) {
                val tvUserName = findView("mw_tv_username") as TextView
                tvUserName.text = userInfoDaoEntity.username
                // Token-path signature: appid, uid, token and machine code in this order with the
                // client key appended, hashed by MD5Util.md5.
                val sign = "appid=" + SdkConstants.APP_ID +
                        "&uid=" + uid +
                        "&token=" + token +
                        "&machine_code=" + DeviceConstant.mathine_code + SdkConstants.CLIENT_KEY
                // The password is not known on this path, so the success handler stores an empty
                // password with the server-returned username.
                request(
                    RetrofitClient.api
                        .authLogin(uid, token, MD5Util.md5(sign)),
                    errorBlock = {
                        processLoginError(it.msg)
                    },
                    success = {
                        processLoginSuccess(it, it.username, "")
                    }
                )
            } else {
                toLoginDialog()
            }
            // Closed right after the query; the success step opens its own UserInfoDao later.
            userInfoDao.closeDataBase()
        } else {
            val userInfoDao = UserInfoDao(mActivity)
            val lastLoginUserInfo = userInfoDao.getLastLoginUserInfo()
            Logger.i("lastLoginUserInfo:${lastLoginUserInfo?.username}")
            if (lastLoginUserInfo != null) {
                mCountDownTimer.start()
                mLoginStartTimestamp = System.currentTimeMillis()
                val tvUserName = findView("mw_tv_username") as TextView
                tvUserName.text = lastLoginUserInfo.username
                // The password-path signature adds channel and system=1 and is hashed with getMD5
                // rather than md5.
                val sign = MD5Util.getMD5(
                    "username=" + lastLoginUserInfo.username +
                            "&password=" + lastLoginUserInfo.pwd +
                            "&appid=" + SdkConstants.APP_ID +
                            "&channel=" + SdkConstants.getChannelId() +
                            "&system=" + 1 +
                            "&machine_code=" + DeviceConstant.mathine_code +
                            SdkConstants.CLIENT_KEY
                )
                request(
                    RetrofitClient.api
                        .login(
                            lastLoginUserInfo.username,
                            lastLoginUserInfo.pwd,
                            sign
                        ),
                    errorBlock = {
                        processLoginError(it.msg)
                    },
                    success = {
                        processLoginSuccess(
                            it,
                            lastLoginUserInfo.username,
                            lastLoginUserInfo.pwd
                        )
                    }
                )
            } else {
                toLoginDialog()
            }
            userInfoDao.closeDataBase()
        }
    }

    override fun initListener() {
        setClickListener("mw_tv_switch_account") {
            // Drops any pending delayed success so it cannot show the success dialog after the
            // user chose to switch.
            mHandler.removeCallbacksAndMessages(null)
            DialogUtils.showLoginDialog(mActivity)
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending success and the countdown so neither touches views after destroy.
        mHandler.removeCallbacksAndMessages(null)
        mCountDownTimer.cancel()
    }

    // Keeps the dialog visible for at least liveTime ms before moving on
    private fun processLoginSuccess(
        userInfo: UserInfo,
        dbUserName: String,
        pwd: String
    ) {
        val liveTime = 3000
        // Example: if the request returned after 1200 ms, the success step is posted with a 1800
        // ms delay; at 3000 ms or more it runs at once.
        val loginNeedTime = System.currentTimeMillis() - mLoginStartTimestamp
        if (loginNeedTime < liveTime) {
            mHandler.postDelayed({
                loginSuccessToNextDialog(
                    userInfo,
                    dbUserName,
                    pwd
                )
            }, (liveTime - loginNeedTime))
        } else {
            loginSuccessToNextDialog(userInfo, dbUserName, pwd)
        }
    }

    private fun loginSuccessToNextDialog(
        userInfo: UserInfo,
        dbUserName: String,
        pwd: String
    ) {
        // Login state is updated before the dialog is dismissed. The saved entity keeps the server
        // fields but takes the name and password used for this login, so the next auto-login can
        // reuse them.
        UserHelper.loginSuccess(userInfo)
        val userInfoDao = UserInfoDao(mActivity)
        val userInfoDaoEntity = UserInfoDaoEntity(userInfo)
        userInfoDaoEntity.username = dbUserName
        userInfoDaoEntity.pwd = pwd
        userInfoDao.insert(userInfoDaoEntity)
        userInfoDao.closeDataBase()
        dismissAllowingStateLoss()
        // try_play_duration is treated as hours and converted to seconds, defaulting to 1.0 h =
        // 3600 s when no init data exists; here it is only logged.
        val tryPlayDuration =
            (Config.initEntity?.try_play_duration
                ?: 1.0f) * 60 * 60 //单位：s
        Logger.i("tryPlayDuration:" + tryPlayDuration)
        DialogUtils.showLoginSuccessDialog(mActivity)
        // Cleared only on success; the error and switch-account paths leave it unchanged.
        Constant.IS_AUTO_LOGIN=false
    }

    private fun processLoginError(msg: String) {
        // Shows the server's message, then hands over to the regular login dialog.
        showToast(msg)
        toLoginDialog()
    }

    private fun toLoginDialog() {
        // The login dialog is opened before this one is dismissed.
        DialogUtils.showLoginDialog(mActivity)
        dismissAllowingStateLoss()
    }
}
