/*
 * Holds one card product with every field as a String and implements Serializable, and its four
 * checks classify the card by comparing cards_type with a fixed code.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

/**
 * 周卡/月卡/季卡/年卡 数据
 */
data class GccCardEntity(
    val amounts: String,//领取价格
    val cards_type: String,//1.周卡 2.月卡 3.季卡 4.年卡
    val classify: String,//商品类型
    val content: String,//描述
    val create_time: String,//创建时间
    val day_send_currency: String,//每日赠送
    val description: String,
    val duration_days: String,//周期天数
    val first_send_currency: String,//首次赠送
    val goods_name: String,//商品名字
    val id: String,
    val is_del: String,
    val is_show: String,
    val operator_user_id: String,
    val price: String,//原价
    val sort: String,
    val update_time: String,
    val first_str: String,//首次
    val everyday_str: String,//每天
) : Serializable {
    /**
     * Each check is an exact string match, so a code such as "04" or " 4", or any code outside 1
     * to 4, makes all four checks return false.
     */
    fun isYear(): Boolean {
        return cards_type == "4"
    }

    fun isSeason(): Boolean {
        return cards_type == "3"
    }

    fun isMonth(): Boolean {
        return cards_type == "2"
    }

    fun isWeek(): Boolean {
        return cards_type == "1"
    }
}
