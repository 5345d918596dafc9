/*
 * Holds the recharge denomination choices and an explanatory text that may be null.
 */
package com.belnotra.sysdk.entity

data class PlatCoinRechargeEntity(
    val denomination: List<DenominationEntity>,
    val explain_text: String?
    )
