/*
 * Groups a named, described category with its list of QuestionEntity items.
 */
package com.belnotra.sysdk.entity

data class QuestionDataEntity(
    val id:String,
    val name:String,
    val descript:String,
    val img:String,
    val list:List<QuestionEntity>
)
