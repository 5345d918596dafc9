package com.belnotra.sysdk.entity

import java.io.Serializable

/**
 * 礼包券
 */

data class Voucher(
    //礼包id
    val id: String,
    //礼包领取时间 0为未领取
    val receive_time: Long,
    //礼包使用时间 0为未使用
    val use_time: Long,
    //结束时间
    val end_time: Long,
    //领取条件金额 全平台
    val money: Int,
    //支付金额
    val order_money: Float,
    //礼包类型 1为入门礼包 2领取礼包
    val type: Int,
    //优惠券名称 如：新人专享
    val remark: String,
    //有效期
    val validity: String,
    //领取时间
    val create_time: String,
    //支付金额文案
    val order_text: String,
    //优惠券类型文案 "入门礼包"
    val type_text: String,
    //优惠券名称 ”新人专享“
    val remark_text: String,
    //是否使用 1为已经使用
    val is_use: Int,
    //是否领取全平台 1为已经领取 0为未领取
    val is_receive: Int,
    //领取礼包的游戏名字
    val game_name: String,
    //领取礼包的游戏id
    val game_id: String,
    //是否点击
    var isClick: Boolean
) : Serializable {

    /**
     * Only the exact value 1 counts as received; 0 and any other code read as not received, so a
     * new server value never flips this to true.
     */
    val isReceive: Boolean
        get() = is_receive == 1

    /**
     * Only is_use equal to 1 means used; use_time is not consulted here.
     */
    val isUse: Boolean
        get() = is_use == 1

    /**
     * True only for type 1; type 2 and any other value give false.
     */
    val isFirstPayVoucher: Boolean
        get() = type == 1
}
