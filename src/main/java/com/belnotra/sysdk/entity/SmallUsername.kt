/*
 * Serializable pairing of an app_uid with its nick_name.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class SmallUsername(
        val app_uid:String,
        val nick_name:String
):Serializable
