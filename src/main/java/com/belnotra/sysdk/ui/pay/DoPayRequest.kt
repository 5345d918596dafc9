/*
 * Places an order. It fills the pay API call from the PayDialogActivity's amount, server, role,
 * product, pay type and coupon fields, then sends the reply to PayDoPaySuccess or PayDoPayError.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.entity.PayEntity
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.utils.MD5Util

/**
 * 下单请求
 */
internal class DoPayRequest(val activity:PayDialogActivity,private val sign: String):(Network.Execute<PayEntity>)->Unit{
    override fun invoke(request: Network.Execute<PayEntity>) {
        // A loading dialog shows during the call, and automatic error toasts are off because
        // PayDoPayError chooses the message for each error code.
        request.showDialog = true
        request.showErrorToast = false
        // The sign string is MD5-hashed here before sending, while PayInitRequest sends its sign
        // unchanged.
        request.request(activity,RetrofitClient.api.pay(
            activity.mRealPayMoney.toString(),
            activity.mPayParams.serverID,
            activity.mPayParams.serverNAME,
            activity.mPayParams.roleID,
            activity.mPayParams.roleNAME,
            activity.mPayParams.productID,
            activity.mPayParams.productNAME,
            activity.mCurrentPayType.toString(),
            "1",
            activity.mPayParams.extension,
            activity.mPayParams.origPrice.toString(),
            activity.mCouponId,
            activity.mCouponMoney.toString(),
            sign = MD5Util.getMD5(sign),
            game_discount_amount = activity.mPayParams.discountMoney.toFloat()
        ))
        request.onSuccess(PayDoPaySuccess(this))
        request.onError(PayDoPayError(this))
    }
}
