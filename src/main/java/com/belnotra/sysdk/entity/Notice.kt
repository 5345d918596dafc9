/*
 * Immutable value holding a notice's title, content and add_time, all strings.
 */
package com.belnotra.sysdk.entity

data class Notice(
    val title: String,
    val content: String,
    val add_time: String
)
