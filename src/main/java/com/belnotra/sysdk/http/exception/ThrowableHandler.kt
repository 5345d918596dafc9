/*
 * Turns any Throwable from a request into an ApiException whose msg is a fixed message picked by
 * exception type. Only a CodeErrorException also sets the code, so the ApiException code checks
 * stay false for every other failure.
 */
package com.belnotra.sysdk.http.exception

import android.os.NetworkOnMainThreadException
import android.util.MalformedJsonException

import com.google.gson.JsonParseException
import com.belnotra.sysdk.utils.Logger

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

import org.json.JSONException

import retrofit2.HttpException

object ThrowableHandler {

    fun handleThrowable(e: Throwable): ApiException {
        val apiException = ApiException()
        Logger.i("BelnoTraGame", "processException:" + e.javaClass.name + ":msg:" + e.message)
        // Branches are tried in order: ConnectException is a SocketException subclass, so the
        // earlier network branch catches it before the SocketException branch.
        when (e) {
            is HttpException -> {
                apiException.msg = "服务器似乎开小差,请稍后再试"
            }
            is NetworkOnMainThreadException, is ConnectException, is UnknownHostException -> {
                apiException.msg = "当前的网络不给力，请检查网络连接！"
            }
            is CodeErrorException -> {
                // Server-reported errors keep their own code and message instead of a generic
                // text.
                apiException.msg = e.msg
                apiException.code = e.code
            }
            // 数据解析异常
            is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> {
                apiException.msg = "数据异常，请稍候再试！"
            }
            is SocketTimeoutException -> {
                apiException.msg = "网络连接超时,请稍候再试！"
            }
            is SocketException -> {
                apiException.msg = "网络连接超时,请稍候再试！"
            }
            else -> {
                apiException.msg = "未知错误,请稍候再试！"
            }
        }
        // Set for every branch, keeping the exception's class name and message, e.g.
        // "SocketTimeoutException:timeout", beside the friendly text.
        apiException.originalErrMsg = "${e.javaClass.simpleName}:${e.message}"
        return apiException
    }
}
