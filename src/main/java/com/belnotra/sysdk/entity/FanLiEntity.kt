/*
 * Holds a rebate value and a vip value, both as strings.
 */
package com.belnotra.sysdk.entity

data class FanLiEntity(
    val rebate:String,
    val vip:String
)
