/*
 * Immutable value carrying url, orderID and payType as plain strings.
 */
package com.belnotra.sysdk.entity

data class PayEntity(
    val url: String,
    val orderID: String,
    val payType: String
)
