/*
 * Generic response wrapper holding a status, a message and a nullable payload, covariant in T.
 */
package com.belnotra.sysdk.entity

data class BaseResp<out T>(val status: Int, val msg: String, val data: T?)
