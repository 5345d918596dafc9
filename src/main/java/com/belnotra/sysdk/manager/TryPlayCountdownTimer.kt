package com.belnotra.sysdk.manager

import android.os.CountDownTimer
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.utils.DialogUtils

/**
 * Visitor trial countdown. When it ends the player must either exit (reported offline first) or
 * go to real-name verification.
 */
class TryPlayCountdownTimer(
    millisInFuture: Long,
    totalMillis: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    /**
     * Nothing happens per tick. Only the end of the trial matters.
     */
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        // The Activity and the trial length are read when the timer ends, not when it was created.
        DialogUtils.showCommonDialog2(
            ContextProvider.context,
            "试玩模式结束",
            "你已经试玩超过${Config.initEntity?.try_play_duration}小时，根据国家规定，需要进行实名登记才能继续玩游戏，请进行实名登记。",
            "退出游戏",
            "去认证",
            TryPlayOnFinishExit,
            TryPlayOnFinishRealName
        )
    }
}
