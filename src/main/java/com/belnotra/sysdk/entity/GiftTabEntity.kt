/*
 * Holds one gift tab's type, name and read flag.
 */
package com.belnotra.sysdk.entity

data class GiftTabEntity(
    val type : Int,
    val is_read : Int,
    val name : String
){
    /**
     * True only when is_read equals 1; any other value reads as unread.
     */
    val isRead get() = is_read == 1
}
