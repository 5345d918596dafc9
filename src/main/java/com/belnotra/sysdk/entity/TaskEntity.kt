/*
 * Groups the user's current points, a PurchaseCard and the list of TaskItemEntity tasks.
 */
package com.belnotra.sysdk.entity

data class TaskEntity(
    val current_integral: String, //用户当前积分
    val purchase_card: PurchaseCard,
    val task_list: List<TaskItemEntity>
)
