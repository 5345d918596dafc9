/*
 * Runs the trial-play countdown and forces an exit when the player chooses to leave.
 * startTryPlayCountdown() converts the configured trial hours to milliseconds, less the time
 * already played, and starts a TryPlayCountdownTimer with one-second ticks. release() cancels and
 * drops that timer. exitGame() sends the same signed offline report as the play-time manager. On a
 * success code it closes the dialog and exits via the registered callback or AppUtils.
 */
package com.belnotra.sysdk.manager

import android.os.CountDownTimer
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import kotlin.jvm.JvmStatic

/**
 * 试玩管理器
 */
object TryPlayManager {

    private var mCountDownTimer: CountDownTimer? = null

    /**
     * 试玩功能，开始倒计时
     * @param second 已经玩了多久（秒）
     */
    fun startTryPlayCountdown(second: Int) {
        // 试玩时长（小时）换算成毫秒，减去已玩时间
        val mill = ((Config.initEntity?.try_play_duration ?: 1.0f) * 60 * 60 - second).toLong() * 1000
        Logger.i("startTryPlayCountdown:玩了多久->$second")
        Logger.i("startTryPlayCountdown:倒计时${mill}毫秒")
        // Example: with no init entity the trial is 1 hour; after 600 s played, mill is (3600 -
        // 600) * 1000 = 3,000,000 ms. toLong() truncates before multiplying, so fractional seconds
        // are dropped. An earlier timer is only replaced in the field here, not cancelled.
        mCountDownTimer = TryPlayCountdownTimer(
            mill,
            mill,
            1000L
        )
        mCountDownTimer?.start()
    }

    /**
     * 释放计时器
     */
    @JvmStatic
    fun release() {
        mCountDownTimer?.cancel()
        mCountDownTimer = null
    }

    /**
     * 强制退出
     */
    internal fun exitGame(
        dialog: BaseDialog
    ) {
        val sign = MD5Util.getMD5(
            "uid=${UserHelper.getUserInfo()?.uid}" +
                    "&app_uid=${UserHelper.getSmallUserInfo()?.app_uid}" +
                    "&token=${UserHelper.getUserInfo()?.token}" +
                    "&appid=${SdkConstants.APP_ID}" +
                    "&system=1&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}"
        )
        Network.request<Any> {
            onCodeSuccess {
                // No timer is released here; only the dialog is closed before exiting.
                dialog.dismissAllowingStateLoss()
                CallbackManager.getInstance().exitGameCallback?.onExitGame() ?: AppUtils.exitGame()
            }
            request(ContextProvider.context, RetrofitClient.api.reportOffline(sign = sign))
        }
    }
}
