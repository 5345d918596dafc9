/*
 * Wraps android.util.Log so that SDK messages are printed only while Config.LOG_ENABLE is true. d,
 * e and the one-argument i log under the fixed TAG, while the two-argument i logs under a tag the
 * caller supplies.
 */
package com.belnotra.sysdk.utils

import android.util.Log

import com.belnotra.sysdk.common.Config

import kotlin.jvm.JvmStatic

/**
 * 日志打印类
 */
object Logger {
    private const val TAG = "BelnoTraSDK"
    @JvmStatic
    fun d(msg: String) {
        if (Config.LOG_ENABLE) {
            Log.d(TAG, msg)
        }
    }
    @JvmStatic
    fun i(tag: String, msg: String) {
        if (Config.LOG_ENABLE) {
            Log.i(tag, msg)
        }
    }

    @JvmStatic
    fun i(msg: String) {
        if (Config.LOG_ENABLE) {
            Log.i(TAG, msg)
        }
    }

    @JvmStatic
    fun e(msg: String) {
        if (Config.LOG_ENABLE) {
            Log.e(TAG, msg)
        }
    }
}
