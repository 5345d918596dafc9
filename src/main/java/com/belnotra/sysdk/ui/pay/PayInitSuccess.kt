/*
 * Passes a successful payment-init response directly to the activity's handlePayInit.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.entity.PayInitEntity

internal class PayInitSuccess(private val request:PayInitRequest):(PayInitEntity)->Unit{
    override fun invoke(entity: PayInitEntity) {
        request.activity.handlePayInit(entity)
    }
}
