package com.belnotra.sysdk.entity

/**
 * 礼包列表数据
 */
data class GiftDataEntity(
    val list: MutableList<GiftEntity>?,
    val classify: MutableList<GiftTabEntity>,
    val count: Int
)
