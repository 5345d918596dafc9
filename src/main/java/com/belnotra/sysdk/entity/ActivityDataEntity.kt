/*
 * Pairs two nullable ActivityEntity lists with a count and is_new_id.
 */
package com.belnotra.sysdk.entity

data class ActivityDataEntity(
    val list: List<ActivityEntity>?,
    val top: List<ActivityEntity>?,
    val count: Int,
    val is_new_id: String
)
