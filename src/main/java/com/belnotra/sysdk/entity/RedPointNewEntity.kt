/*
 * Holds the float ball's red-dot ids. An id counts as present only when above 0, so negative ids
 * also show no dot. A voucher additionally needs a nonzero status.
 */
package com.belnotra.sysdk.entity

/**
 * 悬浮球新内容（红点）信息；id 为 0 表示没有对应的新内容
 */
data class RedPointNewEntity(
    var new_activity_id: Int = 0,    // 新活动id
    var new_package_id: Int = 0,     // 新礼包id
    var new_voucher_id: Int = 0,     // 新代金券id
    var new_voucher_status: Int = 0  // 代金券未读时不为0
) {
    fun hasNewActivity(): Boolean = new_activity_id > 0

    fun hasNewGift(): Boolean = new_package_id > 0

    /**
     * For example, id 5 with status 0 gives false, so no voucher dot is shown.
     */
    fun hasNewVoucher(): Boolean = new_voucher_id > 0 && new_voucher_status != 0

    /**
     * 已读活动，清除活动红点
     */
    fun readActivity() {
        new_activity_id = 0
    }
}
