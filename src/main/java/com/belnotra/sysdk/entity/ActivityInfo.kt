/*
 * Immutable holder for a single string id, compared by value.
 */
package com.belnotra.sysdk.entity

data class ActivityInfo(val id: String)
