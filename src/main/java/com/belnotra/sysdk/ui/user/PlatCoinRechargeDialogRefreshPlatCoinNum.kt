/*
 * Sets up a silent request that refreshes the platform coin count with the given sign. It shows no
 * error toast and no loading dialog, and it passes this object to the success handler.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient

class PlatCoinRechargeDialogRefreshPlatCoinNum(
    val dialog: PlatCoinRechargeDialog,
    private val sign: String
) : (Network.Execute<Int>) -> Unit {
    override fun invoke(request: Network.Execute<Int>) {
        request.apply {
            showErrorToast = false
            showDialog = false
            request(dialog.mActivity, RetrofitClient.api.refreshPlatCoin(sign = sign))
            onSuccess(PlatCoinRechargeDialogRefreshSuccess(this@PlatCoinRechargeDialogRefreshPlatCoinNum))
        }
    }

}
