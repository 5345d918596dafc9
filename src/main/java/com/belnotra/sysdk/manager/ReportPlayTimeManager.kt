/*
 * Reports online time to the server by sending a signed onlineDuration request every five minutes
 * on a daemon Timer, with the first report at start(). start() only creates a timer when none
 * exists. release() cancels the timer and clears both fields so a later start() can schedule
 * again. Responses and failures are ignored.
 */
package com.belnotra.sysdk.manager

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.MD5Util
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 在线时长上报
 */
object ReportPlayTimeManager {

    /**
     * 300,000 ms is 5 minutes between reports.
     */
    private const val CYCLE_TIME = 300_000L

    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null

    fun start() {
        if (mTimer == null && mTimerTask == null) {
            mTimer = Timer(true)
            mTimerTask = createTimerTask()
            mTimer?.schedule(mTimerTask, 0, CYCLE_TIME)
        }
    }

    private fun createTimerTask(): TimerTask {
        return object : TimerTask() {
            override fun run() {
                onlineDuration()
            }
        }
    }

    /**
     * 释放定时器，结束定时任务
     */
    @JvmStatic
    fun release() {
        mTimer?.cancel()
        mTimer = null
        mTimerTask = null
    }

    internal fun onlineDuration() {
        val sign = MD5Util.getMD5(
            "uid=${UserHelper.getUserInfo()?.uid}&app_uid=${UserHelper.getSmallUserInfo()?.app_uid}&token=${UserHelper.getUserInfo()?.token}&appid=${SdkConstants.APP_ID}&system=1&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}"
        )
        // enqueue runs the call asynchronously, so the timer thread is not blocked waiting for the
        // network; results are discarded either way.
        RetrofitClient.api.onlineDuration(sign = sign).enqueue(object : Callback<BaseResp<Any>> {
            override fun onResponse(call: Call<BaseResp<Any>>, response: Response<BaseResp<Any>>) {}
            override fun onFailure(call: Call<BaseResp<Any>>, t: Throwable) {}

        })
    }

}
