/*
 * Counts seconds of play for the user's activity task on a one-second timer and reports completion
 * to the server once the count reaches the task's duration. start() resumes from the count saved
 * in a file on external storage, each tick adds one, and every fifth tick appends a
 * "count|seconds&" record. The object shares its streams, counter and last-save time across calls;
 * release() stops the timer and closes both streams so start() can run again.
 */
package com.belnotra.sysdk.manager

import android.os.Environment

import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.AppRetrofitClient
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.utils.FileUtils
import com.belnotra.sysdk.utils.Logger

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

object PlayGameTaskCountdownManager {
    private var mTimerTask: TimerTask? = null
    private var mTimer: Timer? = null
    private const val CYCLE_TIME: Long = 1000

    /**
     * Read from UserHelper on each access, so changes to the user info show up on the next tick.
     */
    private val mActivityInfo get() = UserHelper.getUserInfo()?.activity_info


    private val mSavePath get() = "${Environment.getExternalStorageDirectory().path}/mwzs/task/"
    private val mSaveName get() = ".temp_play_task_${SdkConstants.APP_ID}"
    private var mFos: FileOutputStream? = null
    private var mFis: FileInputStream? = null
    private var mPlayGameTime: Int = 0
    private var mLastSaveTime: Long = 0

    fun start() {
        // A second start() while running does nothing.
        if (mTimer == null && mTimerTask == null) {
            mPlayGameTime = readSavedPlayTime()
            // Daemon timer thread, so it does not keep the process alive.
            mTimer = Timer(true)
            mTimerTask = timerTask {
                ++mPlayGameTime
                // Saves on counts 5, 10, 15 and so on.
                if (mPlayGameTime % 5 == 0) {
                    savePlayTime()
                }
                mActivityInfo?.let {
                    if (!it.check_duration) {
                        // Counting and saving go on, but completion is not checked.
                        return@timerTask
                    }
                    // With the default limit 60, the check passes at count 59, since 59 − 60 = −1.
                    if ((mPlayGameTime - getTimeLimit()) >= -1) {
                        // Stopping first means completion is posted once per start().
                        release()
                        postTaskCompleted()
                    }
                } ?: let {
                    // With no activity info the timer stops after this tick.
                    release()
                }
            }
            mTimer?.schedule(mTimerTask, 0, CYCLE_TIME)
        }
    }

    /**
     * Reports completion for the current activity id and username, with no dialog or error toast
     * and empty result handlers.
     */
    internal fun postTaskCompleted() {
        Network.request {
            showDialog = false
            showErrorToast = false
            onCodeSuccess {
            }
            onError {
            }
            ContextProvider.context.let { context ->
                request(
                    context,
                    AppRetrofitClient.api.activitySuccessNotify(
                        id = mActivityInfo?.id.toString(),
                        userName = UserHelper.getUserInfo()?.username.toString()
                    )
                )
            }
        }
    }

    internal fun savePlayTime() {
        try {
            if (mFos == null) {
                // Opened once and kept open, so each save appends another record to the same
                // stream.
                mFos = FileOutputStream(FileUtils.createFile(mSavePath, mSaveName).apply {
                    Logger.i("PlayGameTaskCountdownManager:${this.path}")
                })
            }
            // When the task resets daily and the saved time is from another day, the count returns
            // to 0 and nothing is written this time.
            val shouldResetTimeInDifferentDay = mActivityInfo?.shouldResetTimeInDifferentDay ?: false
            if (shouldResetTimeInDifferentDay) {
                if (!isSameDay()) {
                    mPlayGameTime = 0
                    return
                }
            }
            mLastSaveTime = System.currentTimeMillis() / 1000
            mFos?.let {
                // For count 35 this writes "35|" then the current epoch seconds then "&".
                val data = "$mPlayGameTime|$mLastSaveTime&"
                Logger.i("PlayGameTaskCountdownManager:write data $data")
                it.write(data.toByteArray())
            }
            mFos?.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Compares the time in the last saved record with mLastSaveTime and returns true on any
     * failure, so an error never resets the count.
     */
    private fun isSameDay(): Boolean {
        try {
            if (mFis == null) {
                mFis = FileInputStream(File("$mSavePath$mSaveName"))
            }
            mFis?.readBytes()?.let {
                val data = String(it)
                Logger.d("PlayGameTaskCountdownManager:isSameDay：$data")
                // Dropping trailing '&' makes the last split element the last record, e.g.
                // "10|100&15|105&" gives "15|105" and time "105".
                val finalData = data.trimEnd('&')
                val timeAndDate = finalData.split('&').last()
                val time = timeAndDate.split('|')[1]
                return time.isNotEmpty() && FileUtils.isSameDay(mLastSaveTime, time.toLong())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Returns the count from the last record in the file, or 0 when the file is missing or
     * unreadable.
     */
    private fun readSavedPlayTime(): Int {
        var resultTime = 0
        try {
            if (mFis == null) {
                mFis = FileInputStream(File("$mSavePath$mSaveName"))
            }
            mFis?.readBytes()?.let {
                val data = String(it)
                Logger.d("PlayGameTaskCountdownManager:isSameDay：$data")
                val last = data.trimEnd('&').split('&').last().split('|')
                resultTime = last[0].toIntOrNull() ?: 0
                // A count saved on an earlier day starts again from 0 when the task resets daily.
                if (mActivityInfo?.shouldResetTimeInDifferentDay == true &&
                    !FileUtils.isSameDay(System.currentTimeMillis() / 1000, last[1].toLong())) resultTime = 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resultTime
    }

    /**
     * Falls back to 60 when there is no activity info; returned as Float for the comparison in the
     * tick.
     */
    internal fun getTimeLimit() = (mActivityInfo?.sample_duration ?: 60).toFloat()

    /**
     * Static for Java callers.
     */
    @JvmStatic
    fun release() {
        mTimer?.cancel()
        mTimer = null
        mTimerTask = null
        mFis?.close()
        mFos?.close()
        mFis = null
        mFos = null
    }
}
