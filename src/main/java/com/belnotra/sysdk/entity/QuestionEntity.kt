/*
 * One question entry. Every field, including is_hot and created_at, is kept as a String.
 */
package com.belnotra.sysdk.entity

data class QuestionEntity(
    val id:String,
    val name:String,
    val is_hot:String,
    val created_at:String,
    val content:String
)
