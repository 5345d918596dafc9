/*
 * Holds a queried order status and a url, deriving payment success from the status.
 */
package com.belnotra.sysdk.entity

/**
 * 微信支付查询
 */
data class WXPayQueryEntity(
    //order_status为1或者2 为支付成功
    val order_status : Int,
    // 用于轮询的url
    val url : String
){
    /**
     * True only for status 1 or 2; for example, 0 or 3 gives false.
     */
    val paySuccess
        get() = order_status == 1 || order_status == 2
}
