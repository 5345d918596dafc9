/*
 * Wraps a Retrofit call in a small DSL. request builds an Execute, the block sets its flags and
 * callbacks, and Execute.request runs the call through asyncCall with success, error and
 * completion blocks. All requests share a single loading dialog. It is created on demand and
 * dropped after each dismissal, so the next request builds it again with its own context.
 */
package com.belnotra.sysdk.http

import android.app.Activity
import android.content.Context
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.LoadingDialog
import retrofit2.Call

object Network {

    fun <T> request(block: Execute<T>.() -> Unit) {
        block.invoke(Execute())
    }

    private var loadingDialog: LoadingDialog? = null
    fun <T> showDialog(context: Context, call: Call<T>) {
        // The instance is reused while it is set, so a second request made before dismissal shows
        // the dialog built with the first request's context.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        // 防止dialog因为context传入application而导致context转换错误问题
        if(context is Activity){
            loadingDialog?.show()
        }
    }

    fun dismissDialog() {
        try {
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Clearing the reference even when dismiss throws forces a fresh dialog next time.
            // Because the dialog is shared, the first request to complete dismisses it for any
            // others still running.
            loadingDialog = null
        }
    }

    class Execute<T> {
        var showDialog = true
        var showErrorToast = true

        private var completeBlock: (() -> Unit)? = null
        private var successBlock: ((T) -> Unit)? = null
        private var codeSuccessBlock: (() -> Unit)? = null
        private var errorBlock: ((e: ApiException) -> Unit)? = null


        fun onComplete(completeBlock: () -> Unit) {
            this.completeBlock = completeBlock
        }

        fun onSuccess(block: (T) -> Unit) {
            this.successBlock = block
        }

        fun onCodeSuccess(block: () -> Unit) {
            this.codeSuccessBlock = block
        }

        //请求出错时的回调
        fun onError(errorBlock: (e: ApiException) -> Unit) {
            this.errorBlock = errorBlock
        }

        fun request(context: Context, call: Call<BaseResp<T>>) {
            if (showDialog) {
                Network.showDialog(context, call)
            }
            call.asyncCall(
                {
                    // onCodeSuccess fires on every successful reply, while onSuccess fires only
                    // when data is non-null.
                    codeSuccessBlock?.invoke()
                    // data不为空回调
                    it.data?.let { data ->
                        successBlock?.invoke(data)
                    }
                },
                {
                    if (showErrorToast) {
                        // The toast shows the message carried by the ApiException, and onError is
                        // still called afterwards.
                        ToastUtils.showToast(context, it.msg)
                    }
                    errorBlock?.invoke(it)
                },
                {
                    // The shared dialog is dismissed before onComplete runs.
                    Network.dismissDialog()
                    completeBlock?.invoke()
                })
        }


    }

}
