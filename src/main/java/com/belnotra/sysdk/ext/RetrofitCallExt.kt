/*
 * Wraps Retrofit's asynchronous enqueue in three callbacks. complete runs first on every outcome,
 * and then either success runs with a non-null body or error runs with an ApiException. Transport
 * failures are converted by ThrowableHandler, while a response without a body becomes a fixed
 * "404" error.
 */
package com.belnotra.sysdk.ext

import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.http.exception.ThrowableHandler
import com.belnotra.sysdk.utils.Logger
import java.net.SocketException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val TAG = "APICall"

fun <T> Call<T>.asyncCall(success: (T) -> Unit, error: (ApiException) -> Unit, complete: () -> Unit) {
    enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            // complete fires before error or success, so callers can end loading state before
            // handling the result.
            complete.invoke()
            val ex = ThrowableHandler.handleThrowable(t)
            // A closed socket means the call was cancelled, so no error is reported
            if (t is SocketException
                && t.message?.contains("Socket closed") == true
            ) {
                return
            }
            error.invoke(ex)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            complete.invoke()
            val body = response.body()
            Logger.i(TAG, "response:body():$body")
            // Retrofit returns a null body for non-2xx responses too, so those are reported as
            // errors instead of passing null to success.
            if (body == null) {
                handleBodyNull()
            } else {
                success.invoke(body)
            }
        }

        private fun handleBodyNull() {
            val ex = ApiException("404", "服务器异常，请稍后再试")
            error.invoke(ex)
        }

    })
}
