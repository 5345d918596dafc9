/*
 * Loads payment details for the original price without a loading dialog and sends the result to
 * PayInitSuccess or PayInitError.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient

/**
 * 初始化支付详情
 */
internal class PayInitRequest(val activity:PayDialogActivity,private val  sign:String):(Network.Execute<PayInitEntity>)->Unit{
    override fun invoke(request: Network.Execute<PayInitEntity>) {
        // Callbacks are registered before the request is sent, and the sign is passed as given.
        request.showDialog = false
        request.onSuccess(PayInitSuccess(this))
        request.onError(PayInitError(this))
        request.request(activity,RetrofitClient.api.payInit(activity.mPayParams.origPrice.toString(),sign))
    }

}
