package com.belnotra.sysdk.entity

/**
 * 返回卡礼包
 */
data class VoucherCard(
    //返回券实体
    val card: List<SMCEntity>,
    //优惠卷列表
    val list: List<Voucher>,
    //是否有进度条 用于展示分割线
    val is_card: Boolean
)
