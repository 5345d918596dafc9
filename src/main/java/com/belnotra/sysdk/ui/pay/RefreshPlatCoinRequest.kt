/*
 * Refreshes the platform-coin balance, with an optional loading dialog, and passes the integer
 * result to RefreshPlatCoinSuccess.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient

internal class RefreshPlatCoinRequest(val activity:PayDialogActivity,val showLoadingDialog:Boolean,private val sign:String,val showToast:Boolean):(Network.Execute<Int>)->Unit{
    override fun invoke(request: Network.Execute<Int>) {
        // Automatic error toasts are off, and the caller decides whether the loading dialog shows.
        request.showErrorToast = false
        request.showDialog = showLoadingDialog
        request.request(activity,RetrofitClient.api.refreshPlatCoin(sign = sign))
        request.onSuccess(RefreshPlatCoinSuccess(this))
    }
}
