package com.belnotra.sysdk.entity

/**
 * Amount and discount are kept as Float values.
 */
data class DenominationEntity(
    val id: String,//面额ID
    val amount: Float,//充值金额
    val discount: Float //折扣
)
