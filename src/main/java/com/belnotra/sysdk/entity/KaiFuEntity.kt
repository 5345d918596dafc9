/*
 * Holds one server's id and name, a Long start_time, and ymd and hi strings.
 */
package com.belnotra.sysdk.entity

data class KaiFuEntity(
        val server_id: String,
        val server_name: String,
        val start_time: Long,
        val ymd: String,
        val hi: String
)
