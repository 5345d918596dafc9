/*
 * Counts play time in one-second ticks and, once the under-age limit is reached, stops counting
 * and shows the anti-addiction dialog. start() creates a daemon Timer only when none exists. Each
 * tick adds one to mPlayGameTime and compares it with getTimeLimit(). At the limit, the timer is
 * released first and the dialog is shown on the UI thread with mWaitingForPlayer set. The dialog's
 * trailing callback restarts the timer only if release() has not run since. exitGame() reports
 * offline and, on a success code, releases the timer, closes the dialog and exits.
 */
package com.belnotra.sysdk.manager

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.real_name.CommonAntiAddictionDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.JvmStatic

object PlayGameTimingManager {

    /**
     * Tick period in milliseconds; because each tick adds one to mPlayGameTime, the counter is in
     * seconds.
     */
    private const val CYCLE_TIME = 1000L

    /**
     * Seconds played so far; it is never reset here, so after a restart the first tick already
     * meets the limit again.
     */
    private var mPlayGameTime = 0L

    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null

    // 防沉迷弹窗显示中；release()（退出游戏、界面销毁、下线）后弹窗关闭不再继续计时
    private var mWaitingForPlayer = false

    // 未成年可玩时长（小时）换算成秒
    internal fun getTimeLimit(): Float {
        // Example: a duration of 1.5 hours gives 5400 seconds; with no init entity the limit is 0,
        // so the very first tick shows the dialog.
        return (Config.initEntity?.under_age_game_duration ?: 0f) * 60 * 60
    }

    fun start() {
        // Both fields are null only before the first start or after release(), so repeated calls
        // never stack a second timer.
        if (mTimer == null && mTimerTask == null) {
            mTimer = Timer(true)
            mTimerTask = createTimerTask()
            mTimer?.schedule(mTimerTask, 0, CYCLE_TIME)
        }
    }

    private fun createTimerTask(): TimerTask {
        return object : TimerTask() {
            override fun run() {
                mPlayGameTime++
                if (mPlayGameTime >= getTimeLimit()) {
                    // Cancelled before the dialog so no further ticks fire while it is up; this
                    // also clears mWaitingForPlayer, which the UI-thread block then sets again.
                    release()
                    ContextProvider.context.runOnUiThread {
                        mWaitingForPlayer = true
                        DialogUtils.showAntiAddict(
                            ContextProvider.context,
                            CommonAntiAddictionDialog.TYPE_PLAY_GAME_TIMING,
                            PlayGameTimingExitAction
                        ) {
                            if (mWaitingForPlayer) PlayGameTimingManager.start()
                        }
                    }
                }
            }
        }
    }

    /**
     * 释放定时器，结束定时任务
     */
    @JvmStatic
    fun release() {
        mWaitingForPlayer = false
        // A cancelled Timer cannot be scheduled again, so both fields are nulled to let start()
        // build a fresh one.
        mTimer?.cancel()
        mTimer = null
        mTimerTask = null
    }

    /**
     * 强制退出（防沉迷触发后）
     */
    internal fun exitGame(
        dialog: BaseDialog
    ) {
        // MD5 of the query-style string with the client key appended straight after machine_code;
        // missing user fields appear as "null".
        val sign = MD5Util.getMD5(
            "uid=${UserHelper.getUserInfo()?.uid}" +
                    "&app_uid=${UserHelper.getSmallUserInfo()?.app_uid}" +
                    "&token=${UserHelper.getUserInfo()?.token}" +
                    "&appid=${SdkConstants.APP_ID}" +
                    "&system=1&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}"
        )
        Network.request<Any> {
            onCodeSuccess {
                // Release and dismissal happen only on a success code, and exit comes afterwards
                // via the registered callback or, when none is set, AppUtils.
                release()
                dialog.dismissAllowingStateLoss()
                CallbackManager.getInstance().exitGameCallback?.onExitGame() ?: AppUtils.exitGame()
            }
            request(ContextProvider.context, RetrofitClient.api.reportOffline(sign = sign))
        }
    }
}
