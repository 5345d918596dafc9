/*
 * Shows the account-and-password login dialog and the routes out of it. initData loads saved
 * accounts into mDbUsernameList, which fills the fields and feeds the account drop-down, and it
 * registers authLoginReceiver, which onDestroy unregisters. login checks the input, signs the form
 * with an MD5 of the fields plus CLIENT_KEY and, on success, passes the user to UserHelper, saves
 * the account when storage can be read, closes this dialog and shows the success dialog.
 * toAuthLogin starts the Constant.MWZS_PACKAGE_NAME app, whose broadcast reaches authLoginReceiver
 * and then authLogin, which ends the same way but keeps the token in PreferencesHelper.
 */
package com.belnotra.sysdk.ui.login

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.AccountPopupWindow
import com.belnotra.sysdk.widget.CommonDialog

/**
 * 登录Dialog
 */
class LoginDialog : BaseDialog() {
    companion object {
        /**
         * Action string the receiver filters on; onReceive ignores any broadcast with another
         * action.
         */
        private const val AUTH_LOGIN_ACTION = "com.shanling.mwzs.authlogin"
    }
    /**
     * Starts false, so the password begins hidden; each tap on the eye icon flips it, and the
     * input mode and the icon follow the new value.
     */
    private var mPwdVisibility = false

    /**
     * These views are looked up by name on first access and then cached by lazy, so they must not
     * be read before the layout exists.
     */
    internal val mIvUsernameClear: ImageView by lazy {
        findView<ImageView>("mw_iv_username_clear")
    }

    internal val mEtUsername: EditText by lazy {
        findView<EditText>("mw_et_username")
    }

    internal val mEtPwd: EditText by lazy {
        findView<EditText>("mw_et_pwd")
    }

    internal val mIvUsernameMore: ImageView by lazy {
        findView<ImageView>("mw_iv_username_more")
    }

    internal val mIvPwdVisible: ImageView by lazy {
        findView<ImageView>("mw_iv_pwd_visible")
    }

    internal val mLlUsername: LinearLayout by lazy {
        findView<LinearLayout>("mw_ll_username")
    }

    override fun getLayoutName(): String {
        // SCREEN_TYPE 1 picks the landscape layout; any other value falls back to the portrait
        // one.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            //横屏
            "mw_login_landscape"
        } else {
            //竖屏
            "mw_login"
        }
    }

    override  fun initView() {
        mEtUsername.addTextChangedListenerDsl {
            afterTextChanged {
                // Null text counts as empty; INVISIBLE rather than GONE keeps the icon's space, so
                // the row does not shift while typing.
                mIvUsernameClear.visibility = if (it != null && it.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        }
        //点击清除输入框内容
        mIvUsernameClear.setOnClickListener {
            // The password is cleared too, so a filled-in password is not left behind for a
            // different account.
            mEtUsername.text = null
            mEtPwd.text = null
        }
    }

    override fun initListener() {
        //登录
        findView<TextView>("mw_tv_login").clickListener {
            login()
        }
        //验证码登录
        setClickListener("mw_tv_to_verify_login") {
            // Each route to another dialog opens the new one first, then closes this one with
            // state loss allowed.
            VerifyCodeLoginDialog().show(mActivity)
            dismissAllowingStateLoss()
        }
        //客服
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity)
        }
        //去注册
        setClickListener("mw_tv_to_register") {
            DialogUtils.showMobileRegDialog(mActivity)
            dismissAllowingStateLoss()
        }
        //忘记密码
        setClickListener("mw_tv_find_pwd") {
            DialogUtils.showForgetPwdDialog(mActivity)
            dismissAllowingStateLoss()
        }
        //显示账号下拉弹窗
        setClickListener("mw_iv_username_more") {
            // The arrow points up while the popup is open; the popup's dismiss listener turns it
            // back down.
            mIvUsernameMore.setImageResource(ResourceUtils.getDrawableId(mActivity, "mw_ic_arrow_up"))
            showMoreUsernamePopup()
        }
        //密码开关可见性
        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(if (mPwdVisibility) ResourceUtils.getDrawableId(mActivity, "mw_ic_pwd_visible") else ResourceUtils.getDrawableId(mActivity, "mw_ic_pwd_invisible"))
            // Switching the input mode moves the cursor, so it is put back at the end of the text.
            mEtPwd.setSelection(mEtPwd.length())
        }
        //显示密码开关
        mEtPwd.addTextChangedListenerDsl {
            // The toggle is only ever shown here, when the field becomes empty; this listener has
            // no branch that hides it.
            afterTextChanged { it?.also { if(it.isEmpty()){ mIvPwdVisible.visible() } } }
        }
        //用户协议
        setClickListener("mw_tv_user_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity)
        }
        //隐私协议
        setClickListener("mw_tv_private_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY)
        }
        //授权登录
        setClickListener("mw_tv_auth_login") {
            toAuthLogin()
        }
    }

    /** 授权登录*/
    private fun toAuthLogin(){
        // If the app is installed, an explicit intent opens its activity and passes this game's
        // package name; otherwise a dialog offers to open box_url in a browser.
        if (AppUtils.checkAppInstalled(mActivity, Constant.MWZS_PACKAGE_NAME)) {
            val comp = ComponentName(Constant.MWZS_PACKAGE_NAME, "com.shanling.mwzs.ui.user.login.AuthLoginActivity")
            val intent = Intent()
            intent.component = comp
            intent.putExtra("game_package_name", mActivity.packageName)
            startActivity(intent)
        } else {
            showDownloadMwzsDialog{_, dialog ->
                dialog.dismissAllowingStateLoss()
                AppUtils.toWeb(this@LoginDialog.mActivity, SdkRepositoryInterface.getInstance().box_url)
            }
        }

    }

    private fun showDownloadMwzsDialog(confirmListener: ((TextView, CommonDialog) -> Unit)) {
        DialogUtils.showCommonDialog(mActivity, "温馨提示", "授权登录需安装魔玩助手！<br>是否前去下载？", false, "下载APP", confirmListener)
    }

    private val authLoginReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != AUTH_LOGIN_ACTION) {
                return
            }
            // Missing extras become empty strings, so one check covers both null and empty; both
            // values must be present to log in.
            val token = intent.getStringExtra("token") ?: ""
            val sdkUserId = intent.getStringExtra("sdk_user_id") ?: ""
            if (token.isNotEmpty() && sdkUserId.isNotEmpty()) {
                authLogin(token, sdkUserId)
            } else {
                showToast("授权失败请稍后再试")
            }
        }
    }

    /** 授权登录*/
    private fun authLogin(token: String, sdkUserId: String){
        Logger.i("authLogin")
        // With uid 42 and token t0 the string is
        // "appid=<APP_ID>&uid=42&token=t0&machine_code=<code>" with CLIENT_KEY appended and no
        // separator, and its MD5 is sent as the sign; changing the field order or the separators
        // changes the digest.
        val sign = "appid=" + SdkConstants.APP_ID + "&uid=" + sdkUserId + "&token=" + token + "&machine_code=" + DeviceConstant.mathine_code + SdkConstants.CLIENT_KEY
        request(RetrofitClient.api.authLogin(sdkUserId, token, MD5Util.md5(sign))) {
            UserHelper.loginSuccess(it)
            if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                //保存用户到数据库
                UserInfoDao(mActivity).run {
                    // The username comes from the response here, and no password is set on this
                    // path.
                    UserInfoDaoEntity(it).also { userInfoDaoEntity ->
                        userInfoDaoEntity.username = it.username
                        insert(userInfoDaoEntity)
                    }
                    closeDataBase()
                }
            }
            // The token and user id are kept only after an auth login; login() clears them after a
            // password login.
            PreferencesHelper.setAuthLoginToken(token)
            PreferencesHelper.setAuthLoginUserId(sdkUserId)
            dismissAllowingStateLoss()
            DialogUtils.showLoginSuccessDialog(mActivity)
        }
    }

    private fun showMoreUsernamePopup() {
        usernamePopup.showAsViewDown(mLlUsername)
    }

    /** 关闭账号下拉弹窗*/
    internal fun closeAccountPop() {
        usernamePopup.dismiss()
    }

    /**
     * Being lazy, the width is fixed the first time the popup opens, from mLlUsername's width
     * minus 14dp, so the row must already be laid out and later size changes are not picked up.
     * The same mDbUsernameList is handed to the popup and indexed by the click handler.
     */
    private val usernamePopup: AccountPopupWindow by lazy {
        AccountPopupWindow(mActivity, mLlUsername.width - ScreenUtils.dp2px(mActivity,14f), mDbUsernameList, AdapterView.OnItemClickListener { _, _, position, _ ->
            closeAccountPop()
            // Choosing an entry fills both fields from the same position in the list.
            mEtUsername.setText(mDbUsernameList[position].username)
            mEtPwd.setText(mDbUsernameList[position].pwd)
        }).apply {
            //设置下拉弹窗关闭监听
            setOnDismissListener {
                mIvUsernameMore.setImageResource(ResourceUtils.getDrawableId(mActivity, "mw_ic_arrow_down"))
            }
        }
    }

    /**
     * Filled only by initData, in the order getUserInfoList returns; entry 0 is the account used
     * to fill the fields.
     */
    internal val mDbUsernameList = ArrayList<UserInfoDaoEntity>()

    override fun initData() {
        // Without read-storage permission nothing is loaded: the fields start empty, the checkbox
        // keeps its layout default and the drop-down arrow is hidden.
        if (PermissionUtils.hasReadStoragePermission(mActivity)) {
            //获取已登录账号
            UserInfoDao(mActivity).run {
                val userInfoList = getUserInfoList()
                Logger.d("userInfoList size: " + userInfoList?.size)
                if(userInfoList != null && userInfoList.isNotEmpty()) {
                    mDbUsernameList.addAll(userInfoList)
                }
                // The database is closed as soon as the list has been read.
                closeDataBase()
            }
            if (mDbUsernameList.isNotEmpty()){
                mEtUsername.setText(mDbUsernameList[0].username)
                mEtPwd.setText(mDbUsernameList[0].pwd)
            }
            // The agreement checkbox starts ticked only when at least one saved account exists.
            mCheckbox.isChecked = mDbUsernameList.isNotEmpty()
        }
        if (mEtPwd.text.isEmpty()) mIvPwdVisible.visible()
        mIvUsernameMore.visibility = if (mDbUsernameList.isEmpty()) View.GONE else View.VISIBLE
        val intentFilter = IntentFilter()
        intentFilter.addAction(AUTH_LOGIN_ACTION)
        // The companion app sends this broadcast; from Android 14 a host targeting 34 must say so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver is registered on the activity, not on the dialog, so onDestroy must
            // remove it.
            mActivity.registerReceiver(authLoginReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else mActivity.registerReceiver(authLoginReceiver, intentFilter)
    }

    private val mCheckbox: CheckBox by lazy {
        findView<CheckBox>("mw_checkbox")
    }

    /** 登录*/
    internal fun login() {
        // Both fields are trimmed, and the trimmed values are what get signed, sent and saved.
        val username = mEtUsername.text.toString().trim()
        if (username.isEmpty()) {
            ToastUtils.showToast(mActivity, "请输入账号")
            return
        }
        val pwd = mEtPwd.text.toString().trim()
        // checkPwdLegal decides whether the password is acceptable; on false the method returns
        // without sending a request.
        if (!pwd.checkPwdLegal(mActivity)) return

        if (!mCheckbox.isChecked) {
            // The toast style depends on the screen type: landscape uses the dialog's own toast,
            // portrait a centred one.
            if (SdkConstants.SCREEN_TYPE == 1) {
                showToast("请先阅读并同意用户协议及隐私协议")
            } else {
                ToastUtils.showCenterToast(mActivity, "请先阅读并同意用户协议及隐私协议")
            }
            return
        }
        // For username "tom" and password "abc123" the string is
        // "username=tom&password=abc123&appid=<APP_ID>&channel=<channel>&system=1&machine_code=<code>"
        // followed directly by CLIENT_KEY, and its MD5 becomes the sign.
        val sign = "username=$username&password=$pwd&appid=" + SdkConstants.APP_ID +
                "&channel=" + SdkConstants.getChannelId() + "&system=1&machine_code=" +
                DeviceConstant.mathine_code + SdkConstants.CLIENT_KEY
        request(RetrofitClient.api.login(username, pwd, MD5Util.md5(sign))) {
            UserHelper.loginSuccess(it)
            if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                //保存用户到数据库
                UserInfoDao(mActivity).run {
                    UserInfoDaoEntity(it).also { userInfoDaoEntity ->
                        userInfoDaoEntity.username = username
                        // The typed password is stored with the username, and initData later puts
                        // it back into the fields.
                        userInfoDaoEntity.pwd = pwd
                        insert(userInfoDaoEntity)
                    }
                    closeDataBase()
                }
            }
            
            // Clearing these means the preferences keep no auth-login token or id after a password
            // login.
            PreferencesHelper.clearAuthLoginToken()
            PreferencesHelper.clearAuthLoginUserId()
            dismissAllowingStateLoss()
            DialogUtils.showLoginSuccessDialog(mActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on initData having run.
        mActivity.unregisterReceiver(authLoginReceiver)
    }

    /**
     * 监听返回
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // The host is told about the cancel only when a login callback has been set.
        val loginCallback = CallbackManager.getInstance().loginCallback
        if (loginCallback != null) {
            loginCallback.onLoginCancel()
        }
    }
}
