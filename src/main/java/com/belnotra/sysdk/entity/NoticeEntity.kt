/*
 * Like Notice, plus id and qq strings; all fields non-null.
 */
package com.belnotra.sysdk.entity

data class NoticeEntity(
    val id: String,
    val title: String,
    val qq: String,
    val content: String,
    val add_time: String
)
