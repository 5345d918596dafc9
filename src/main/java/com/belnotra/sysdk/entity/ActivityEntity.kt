/*
 * One serializable activity record. is_read is mutable, and isRead is true only when is_read
 * equals 1.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class ActivityEntity(
    val id: String,
    val title: String,
    val add_time: String,
    val start_time: String,
    val level: Int,
    var is_read: Int,
    val content: String,
    val end_time: String
) : Serializable {

    val isRead get() = is_read == 1
}
