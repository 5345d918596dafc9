/*
 * Groups app_name and a count string with PayHistoryEntity records; count isn't checked against
 * list size.
 */
package com.belnotra.sysdk.entity

data class PayDataEntity(
    val app_name: String,
    val count: String,
    val list: List<PayHistoryEntity>
)
