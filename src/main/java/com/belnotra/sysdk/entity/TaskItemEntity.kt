package com.belnotra.sysdk.entity

/**
 * Ids 18 and 19 are payment tasks; every other id uses the task interface.
 */
data class TaskItemEntity(
    val id: Int, //任务id，为18、19时调用后台支付接口，其他的量调用后台任务接口
    val task_name: String, //任务名称
    val img_url: String, //app跳转URL地址(官网分享任务空)
    val amounts: String, //任务赚取积分
    val daily_reward_nums: String, //单日可领取次数 0为无限
    val completion_status: Int, //1 未完成、2 未领取、3 已完成
    val complete_num: Int //已完成次数
) {
    /**
     * True only for status 2, meaning finished but unclaimed; status 3 returns false.
     */
    val isCompleteTask get() = completion_status ==2

    /**
     * 任务列表是否属于客户端支付的任务
     */
    val isPayType get() = id==18||id==19
}
