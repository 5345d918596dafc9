/*
 * Holds the current main account and the chosen sub-account in memory, and drives what happens
 * around login and logout. The main UserInfo is set first. smallUsernameLoginSuccess then stores
 * the sub-account and notifies the game with a merged UserInfo. It also starts the float view and
 * play-time reporting, plus the trial, under-age and activity timers when Config flags and account
 * data call for them. logout clears both records and hides or releases those same managers.
 */
package com.belnotra.sysdk.database

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.entity.SmallUserInfoEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.manager.PlayGameTaskCountdownManager
import com.belnotra.sysdk.manager.PlayGameTimingManager
import com.belnotra.sysdk.manager.ReportPlayTimeManager
import com.belnotra.sysdk.manager.TryPlayManager
import kotlin.jvm.JvmStatic

object UserHelper {

    /**
     * This is the main account. smallUsernameLoginSuccess reads its real-name, age and activity
     * data, so it should be set before that call.
     */
    private var userInfo: UserInfo? = null

    private var smallUserInfo: SmallUserInfoEntity? = null

    @JvmStatic
    fun getUserInfo(): UserInfo? = userInfo

    @JvmStatic
    fun setUserInfo(userInfo: UserInfo?) {
        this.userInfo = userInfo
    }

    @JvmStatic
    fun getSmallUserInfo(): SmallUserInfoEntity? = smallUserInfo

    /**
     * 用户登录成功后，设置用户信息
     */
    fun loginSuccess(userInfo: UserInfo) {
        // Same effect as setUserInfo, but the value here cannot be null.
        this.userInfo = userInfo
    }

    @JvmStatic
    fun logout() {
        this.userInfo = null
        this.smallUserInfo = null
        FloatViewManager.getInstance().hideFloatView()
        TryPlayManager.release()
        ReportPlayTimeManager.release()
        PlayGameTimingManager.release()
        PlayGameTaskCountdownManager.release()
    }

    fun smallUsernameLoginSuccess(smallUserInfoEntity: SmallUserInfoEntity) {
        this.smallUserInfo = smallUserInfoEntity

        CallbackManager.getInstance().loginCallback?.onLoginSuccess(
            createCPUserInfo(
                smallUserInfoEntity
            )
        )

        // The trial countdown runs only in visitor mode when neither isRealNaming nor isRealName
        // is true. A null userInfo counts as not real-named.
        if (userInfo?.isRealNaming() != true &&
            userInfo?.isRealName() != true
        ) {
            if (Config.VISITOR_MODEL) {
                TryPlayManager.startTryPlayCountdown(smallUserInfoEntity.game_duration)
            }
        }

        FloatViewManager.getInstance().showFloatView()

        ReportPlayTimeManager.start()

        if (Config.UNDER_AGE_MODEL) {
            // With no main account the timer always starts. Otherwise an age of 0 is skipped: for
            // example, age 16 starts it, while 0 or 20 does not.
            if (userInfo == null) {
                PlayGameTimingManager.start()
            } else if (userInfo?.age != 0 && userInfo?.age ?: 0 < 18) {
                PlayGameTimingManager.start()
            }
        }

        if (userInfo?.activity_info != null && userInfo?.activity_info?.isComplete() == false) {
            PlayGameTaskCountdownManager.start()
        }
    }

    /**
     * Builds the UserInfo passed to the game. Uid, username, mobile and token come from the
     * sub-account. Game name, real-name status, age and activity come from the main account,
     * falling back to an empty name and age 0 when it is null. The third field, the account list
     * and the password entity are left empty.
     */
    private fun createCPUserInfo(smallUserInfoEntity: SmallUserInfoEntity): UserInfo {
        val app_uid = smallUserInfoEntity.app_uid
        val username = smallUserInfoEntity.username
        val mobile = smallUserInfoEntity.mobile
        val token = smallUserInfoEntity.token
        val game_name = userInfo?.game_name ?: ""
        val account_list = mutableListOf<SmallUsername>()
        val set_pass = SetPwdEntity("", "")
        val real_name_status = userInfo?.real_name_status
        val age = userInfo?.age ?: 0
        val activity_info = userInfo?.activity_info
        return UserInfo(
            app_uid,
            username,
            "",
            mobile,
            token,
            game_name,
            account_list,
            set_pass,
            real_name_status,
            age,
            activity_info
        )
    }
}
