/*
 * A real-name verification dialog that takes a name and ID card number, signs them with MD5 and
 * sends them to the server, then picks the next screen from the entry point passed in as "from".
 * The lazy fields read their values from the Bundle built by newInstance, so the dialog must be
 * created through it. The "later" button's visibility, label and action depend on that entry
 * point, Config.FORCE_REAL_NAME and show_later. Several paths end in smallUsernameLogin, which
 * signs the stored uid and token and logs in the chosen small username. The back button reports
 * failure to the verify-name callback.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUserInfoEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util

internal class RealNameDialog : BaseDialog() {

    /**
     * The FROM_ codes are the entry points stored under "from"; initView, the later button and
     * realName all branch on them.
     */
    companion object {
        const val FROM_FLOAT_ACCOUNT = 1     //从浮标个人中心过来
        const val FROM_TRY_PLAY_END = 2     //从试玩结束过来
        const val FROM_VISITOR_PAY = 3     //从游客支付过来
        const val FROM_TRY_PLAY = 4     //从游客进入游戏过来
        const val FROM_LOGIN_TRY_PLAY_END = 5     //从登录试玩结束过来
        const val FROM_CP = 6                  //从CP调过来
        const val FROM_LOGIN_FORCE_LOGIN = 7                  //登录方式执行登录，强制认证

        /**
         * Each argument is stored under the key that a lazy field reads back; a null smallUsername
         * later makes app_uid go out as an empty string.
         */
        fun newInstance(
            smallUsername: SmallUsername? = null, from: Int, showLater: Boolean = true
        ): RealNameDialog {
            val fragment = RealNameDialog()
            val args = Bundle()
            args.putInt("from", from)
            args.putBoolean("show_later", showLater)  //true:显示稍后认证， false: 不显示稍后认证
            args.putSerializable("small_username", smallUsername)
            fragment.arguments = args
            return fragment
        }

    }

    private val mEtName: EditText by lazy { findView("mw_et_name") }
    private val mEtCardId: EditText by lazy { findView("mw_et_card_id") }
    /**
     * Falls back to true when there are no arguments, so the later button stays allowed by
     * default.
     */
    private val mShowLater: Boolean by lazy { arguments?.getBoolean("show_later", true) ?: true }
    private val mSmallUsername: SmallUsername? by lazy { arguments?.getSerializable("small_username") as? SmallUsername }
    /**
     * Null only when arguments is null; a bundle without "from" yields 0, which matches no FROM_
     * code and takes the else branches.
     */
    private val mFrom: Int? by lazy { arguments?.getInt("from", 0) }
    /**
     * Nothing in this class assigns it again, so getCancelAble reports the dialog as not
     * cancelable.
     */
    private var cancelAble = false

    override fun getLayoutName() = "mw_real_name"

    override fun initData() {

    }

    override fun getCancelAble(): Boolean {
        return cancelAble
    }


    override fun initView() {
        Logger.i("mFrom:$mFrom")
        val tvLater = findView("mw_tv_later") as TextView
        // INVISIBLE keeps the button's space. For example, FROM_CP with show_later true and no
        // forced verification shows it, while FROM_VISITOR_PAY always hides it.
        tvLater.visibility =
            if (Config.FORCE_REAL_NAME || mFrom == FROM_VISITOR_PAY || mFrom == FROM_FLOAT_ACCOUNT || !mShowLater) View.INVISIBLE else View.VISIBLE
        (findView("mw_iv_back") as ImageView).visibility =
            if (mFrom == FROM_FLOAT_ACCOUNT || mFrom == FROM_VISITOR_PAY || mFrom == FROM_CP) View.VISIBLE else View.GONE
        // This runs after the visibility rule, so forced-login entry shows the button even when
        // FORCE_REAL_NAME is set, and relabels it as a return to login.
        if (mFrom == FROM_LOGIN_FORCE_LOGIN){
            tvLater.visible()
            tvLater.text="返回登录"
        }
    }

    override fun initListener() {

        setClickListener("mw_tv_confirm") {
            realName()  // 实名认证
        }

        setClickListener("mw_tv_later") {
            when (mFrom) {
                FROM_TRY_PLAY -> smallUsernameLogin()  //游客直接在游客设备上聚合登录
                FROM_CP -> {  //CP实名认证 回调认证失败
                    dismissAllowingStateLoss()
                    CallbackManager.getInstance().verifyNameCallback?.onFailed()
                }
                FROM_LOGIN_FORCE_LOGIN -> {
                    UserHelper.logout()
                    DialogUtils.showLoginDialog(mActivity)
                    dismissAllowingStateLoss()
                }
                else -> {
                    // In visitor mode an unverified user sees the trial explanation. "去认证" opens a
                    // new dialog as FROM_TRY_PLAY with the later button allowed. "知道了" logs in and
                    // passes the explanation dialog so it closes only on success.
                    if (Config.VISITOR_MODEL) { // 游客模式下未实名用户选择稍后认证，则弹出试玩说明
                        UserHelper.getUserInfo()?.let {
                            if (it.isNotRealName()) {
                                dismissAllowingStateLoss()
                                DialogUtils.showCommonDialog2(mActivity, "试玩模式说明",
                                    "根据国家规定，未实名用户只能试玩${Config.initEntity?.try_play_duration}小时，期间将限制游戏内消费。",
                                    "去认证", "知道了",
                                    { _, dialog ->
                                        dialog.dismissAllowingStateLoss()
                                        DialogUtils.showRealNameDialog(mActivity, mSmallUsername, FROM_TRY_PLAY, true)
                                    },
                                    { _, dialog ->
                                        //点击知道了，直接登录
                                        smallUsernameLogin(dialog)
                                    })
                                // Skips the plain login below; verified users, or a missing user
                                // record, fall through to it.
                                return@setClickListener
                            }
                        }
                    }
                    smallUsernameLogin()
                }
            }
        }

        setClickListener("mw_iv_back") {
            dismissAllowingStateLoss()
            CallbackManager.getInstance().verifyNameCallback?.onFailed()
            // The failure callback fires for every entry point; only the floating-account entry
            // reopens the account dialog.
            when (mFrom) {
                FROM_FLOAT_ACCOUNT -> DialogUtils.showAccountDialog(mActivity)
            }
        }
    }

    /**
     * 小号登录
     */
    private fun smallUsernameLogin(dialog: BaseDialog? = null) {
        // Null uid or token interpolate as the text "null". The client key is appended directly
        // after the machine code with no separator before hashing.
        val uid = UserHelper.getUserInfo()?.uid
        val token = UserHelper.getUserInfo()?.token
        val md5Code = "uid=$uid&app_uid=${mSmallUsername?.app_uid}&token=$token&appid=${SdkConstants.APP_ID}" +
                "&system=1&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}"
        val md5 = MD5Util.md5(md5Code)

        request(
            RetrofitClient.api.smallUsernameLogin(
                sign = md5, app_uid = mSmallUsername?.app_uid ?: ""
            ),
            { e ->
                when {
                    // An expired token logs out and returns to login; a service not yet open shows
                    // its notice; any other error only shows a toast and keeps the dialog open.
                    e.isTokenOutDate() -> {
                        dismissAllowingStateLoss()
                        UserHelper.logout()
                        DialogUtils.showLoginDialog(mActivity)
                    }
                    e.isNotYetOpenService() -> {
                        dismissAllowingStateLoss()
                        DialogUtils.showCustomNoticeDialog(mActivity, e.msg)
                    }
                    else -> showToast(e.msg)
                }
            }
        ) { entity: SmallUserInfoEntity ->
            dialog?.dismissAllowingStateLoss()
            // The small-user login is stored before this dialog closes, and the notice dialog
            // opens afterwards only when the entity asks for it.
            UserHelper.smallUsernameLoginSuccess(entity)
            dismissAllowingStateLoss()

            if (entity.isShowNoticeDialog()) {
                DialogUtils.showNoticeDialog(mActivity)
            }
        }
    }

    /**
     * 认证
     */
    private fun realName() {
        // 名字
        val realName = mEtName.text.toString().trim()
        // 身份证号码
        val idCard = mEtCardId.text.toString().trim()

        // Because both values are trimmed, whitespace-only input counts as empty. Both empty gives
        // the combined prompt; otherwise the first missing field is reported.
        if (realName.isEmpty() && idCard.isEmpty()) {
            showToast("游戏需实名认证才能进入，请先实名认证")
            return
        }

        if (realName.isEmpty()) {
            showToast("请输入姓名")
            return
        }

        if (idCard.isEmpty()) {
            showToast("请输入身份证号码")
            return
        }
        val uid = UserHelper.getUserInfo()?.uid
        // Unlike the login signature, this one covers uid, name, ID card and app id, with no token
        // or machine code.
        val md5Code = "uid=$uid&real_name=$realName&id_card=$idCard&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
        val md5 = MD5Util.md5(md5Code)

        request(RetrofitClient.api.realName(realName, idCard, md5, app_uid = mSmallUsername?.app_uid ?: ""),
            errorBlock = { e ->
                // Only a server rejection (it carries a code) closes the dialog; request already
                // toasts the message, and a network failure leaves the form open for a retry.
                if (e.code.isNotEmpty()) dismissAllowingStateLoss()
            }) { entity ->
            dismissAllowingStateLoss()
            //认证成功
            val user = UserHelper.getUserInfo()
            // If there is no stored user, setRealName is skipped and setUserInfo receives null.
            user?.setRealName(entity)
            UserHelper.setUserInfo(user)

            // FROM_TRY_PLAY and the else branch, which covers forced login and the 0 default, both
            // continue into small-username login. The trial-end and visitor-pay entries stop here.
            when (mFrom) {
                //游客试玩前回调
                FROM_TRY_PLAY -> smallUsernameLogin()
                //浮标游客进入实名
                FROM_FLOAT_ACCOUNT -> {
                    DialogUtils.showAccountDialog(mActivity)
                }
                //CP 实名认证 回调认证成功
                FROM_CP -> {
                    // Passes the trimmed name and ID card that were just verified to the caller's
                    // success callback.
                    CallbackManager.getInstance().verifyNameCallback?.onSuccess(realName, idCard)
                }
                // 游客试玩结束或游客支付进入实名认证，认证后无需再登录
                FROM_TRY_PLAY_END, FROM_VISITOR_PAY -> {
                }
                //已实名账号登录
                FROM_LOGIN_TRY_PLAY_END -> {
                    DialogUtils.showLoginSuccessDialog(mActivity)
                }
                else -> {
                    smallUsernameLogin()
                }
            }
        }
    }
}
