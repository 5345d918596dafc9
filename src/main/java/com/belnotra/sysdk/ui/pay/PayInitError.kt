/*
 * When payment init fails, it turns the status text into a retry button and reports the combined
 * error message.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.utils.Logger

internal class PayInitError(private val request:PayInitRequest):(ApiException)->Unit{
    override fun invoke(e: ApiException) {
        request.activity.mTvState.isEnabled = true
        request.activity.mTvState.text = "加载失败，点击重新加载"
        // Tapping disables the text before payInit runs again, which blocks further taps while
        // that retry is in progress.
        request.activity.mTvState.setOnClickListener {
            request.activity.mTvState.text = "加载中,请稍候..."
            request.activity.mTvState.isEnabled = false
            request.activity.payInit()
        }
        val err = e.msg + "===>" + e.originalErrMsg
        Logger.i("payInitError:$err")
        request.activity.submitPayError(err)
    }
}
