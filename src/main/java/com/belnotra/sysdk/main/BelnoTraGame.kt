/*
 * The game's entry point. Most calls store the game's callback on the CallbackManager singleton,
 * then hand off to a manager, a dialog or a pay activity. init is the call that copies the config
 * into SdkConstants and Config and initializes PreferencesHelper, which login reads. onDestroyed
 * closes the dialogs and releases the float ball and timers started along the way.
 */
package com.belnotra.sysdk.main

import android.app.Activity
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.callback.ExitGameCallback
import com.belnotra.sysdk.callback.LoginCallback
import com.belnotra.sysdk.callback.PayCallback
import com.belnotra.sysdk.callback.SwitchAccountCallback
import com.belnotra.sysdk.callback.VerifyNameCallback
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.entity.RoleInfo
import com.belnotra.sysdk.http.InitManager
import com.belnotra.sysdk.http.RoleInfoSubmitManager
import com.belnotra.sysdk.http.callback.InitCallback
import com.belnotra.sysdk.manager.DialogManager
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.manager.PlayGameTaskCountdownManager
import com.belnotra.sysdk.manager.PlayGameTimingManager
import com.belnotra.sysdk.manager.ReportPlayTimeManager
import com.belnotra.sysdk.manager.TryPlayManager
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.pay.PayCenterActivity
import com.belnotra.sysdk.ui.pay.PayDialogActivity
import com.belnotra.sysdk.ui.pay.PlatcoinPayInterface
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.PreferencesHelper
import kotlin.jvm.JvmStatic
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * SDK 对外入口
 */
object BelnoTraGame {

    @JvmStatic
    fun init(activity: Activity, config: BelnoTraConfig, callback: InitCallback) {
        // These are static fields, so a later init overwrites them for the whole process.
        SdkConstants.APP_ID = config.appId
        SdkConstants.CLIENT_KEY = config.clientKey
        SdkConstants.SCREEN_TYPE = config.screenType
        Config.LOG_ENABLE = config.logEnable
        // The context and preferences are set up before InitManager.init starts; InitManager then
        // reports back through callback.
        ContextProvider.attachContext(activity)
        PreferencesHelper.init(activity)
        InitManager.init(activity, callback)
    }

    /**
     * 本次启动尚未自动登录过、且有授权登录凭证或本地保存的账号时自动登录，否则打开登录框
     */
    @JvmStatic
    fun login(activity: Activity, callback: LoginCallback) {
        CallbackManager.getInstance().loginCallback = callback
        // The database is opened and closed just for this one read of the last-login row.
        val userInfoDao = UserInfoDao(activity)
        val lastLogin = userInfoDao.getLastLoginUserInfo()
        userInfoDao.closeDataBase()
        // Auto login needs the flag plus either a non-empty auth token or a saved account. For
        // example, flag on, empty token and no saved row gives the login dialog.
        if (Constant.IS_AUTO_LOGIN && (PreferencesHelper.getAuthLoginToken().isNotEmpty() || lastLogin != null)) {
            DialogUtils.showAutoLoginDialog(activity)
        } else {
            DialogUtils.showLoginDialog(activity)
        }
    }

    @JvmStatic
    fun registerSwitchAccountCallback(callback: SwitchAccountCallback) {
        CallbackManager.getInstance().switchAccountCallback = callback
    }

    /**
     * 下线后通知游戏，与切换账号走同一回调
     */
    @JvmStatic
    fun logout() {
        // With no switch-account callback registered, only UserHelper.logout runs.
        UserHelper.logout()
        CallbackManager.getInstance().switchAccountCallback?.onSwitchAccount()
    }

    @JvmStatic
    fun submitRoleInfo(activity: Activity, roleInfo: RoleInfo) {
        RoleInfoSubmitManager.submitRoleInfo(activity, roleInfo)
    }

    /**
     * h5支付模式打开支付中心，否则打开收银台
     */
    @JvmStatic
    fun pay(activity: Activity, params: PayParams, callback: PayCallback) {
        CallbackManager.getInstance().payCallback = callback
        // 游戏折扣促销：game_discount 为折数（8 即 8 折），差价即优惠金额
        Config.initEntity?.takeIf { it.getDiscountEnable() }?.game_discount?.let {
            // Discount is origPrice minus origPrice×discount/10, rounded half-up to 2 places. For
            // example, 100 at 8 gives 100−80 = 20.00, and 9.99 at 8.5 gives 1.4985, which becomes
            // 1.50. Going through toString keeps 8.5 exact. When initEntity is null, the discount
            // is disabled or game_discount is null, discountMoney is left as it was.
            params.discountMoney = params.origPrice.subtract(params.origPrice.multiply(BigDecimal(it.toString()))
                .divide(BigDecimal.TEN)).setScale(2, RoundingMode.HALF_UP)
        }
        // Both singletons get the same params object, discount included, before a pay screen is
        // started.
        SdkRepositoryInterface.getInstance().setPayParams(params)
        PlatcoinPayInterface.getInstance().setPayParams(params)
        // Only the H5 flag picks the screen: PayCenterActivity when set, otherwise
        // PayDialogActivity.
        if (Config.PAY_MODE_H5) {
            PayCenterActivity.start(activity, params)
        } else {
            PayDialogActivity.start(activity, params)
        }
    }

    @JvmStatic
    fun registerExitGameCallback(callback: ExitGameCallback) {
        CallbackManager.getInstance().exitGameCallback = callback
    }

    @JvmStatic
    fun exitGame(activity: Activity) {
        DialogUtils.showExitGameDialog(activity)
    }

    /**
     * 游戏自行调起实名认证
     */
    @JvmStatic
    fun verifyName(activity: Activity, callback: VerifyNameCallback) {
        CallbackManager.getInstance().verifyNameCallback = callback
        // FROM_CP marks this real-name dialog as opened by the game rather than by the SDK's own
        // flow.
        DialogUtils.showRealNameDialog(activity, from = RealNameDialog.FROM_CP)
    }

    @JvmStatic
    fun onDestroyed(activity: Activity) {
        // Closes all dialogs first, then releases the float ball and the four timer and task
        // managers, so none of them outlives the game activity.
        DialogManager.dismissAll()
        FloatViewManager.getInstance().release()
        TryPlayManager.release()
        ReportPlayTimeManager.release()
        PlayGameTimingManager.release()
        PlayGameTaskCountdownManager.release()
    }
}
