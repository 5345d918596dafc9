/*
 * After an order is placed, it stores the returned order ID on the activity and loads the pay URL.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.entity.PayEntity

internal class PayDoPaySuccess(private val request:DoPayRequest):(PayEntity)->Unit{
    override fun invoke(entity: PayEntity) {
        request.activity.mOrderId = entity.orderID
        request.activity.loadPayUrl(entity.url)
    }
}
