/*
 * One history record; money, status and create_time stay unparsed strings.
 */
package com.belnotra.sysdk.entity

data class PayHistoryEntity(
    val orderid: String,
    val create_time: String,
    val money: String,
    val productNAME: String,
    val status: String
)
