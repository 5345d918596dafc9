/*
 * Serializable pair of an id string and a token string.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class SetPwdEntity (
        val id:String,
        val token:String
) : Serializable
