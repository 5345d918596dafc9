/*
 * Carries the user record returned after a successful login, along with a nested activity record,
 * and both implement Serializable. The mutable real_name_status is changed through setRealName and
 * read by three checks that sort it into verified (0), pending (1) or unverified.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

/**
 * @ClassName UserInfo
 * @Description 登录成功返回的用户token信息
 */
data class UserInfo(
    val uid: String,
    val username: String,
    val nick_name: String,
    var mobile: String?,
    val token: String,
    val game_name: String,
    val list: List<SmallUsername>,
    val set_password: SetPwdEntity?,
    var real_name_status: Int?,
    val age: Int,
    val activity_info: ActivityInfo?
) : Serializable {

    /**
     * 更新实名认证信息
     *
     * @param status
     */
    fun setRealName(status: Int) {
        this.real_name_status = status
    }

    /**
     * @名称: 已实名认证
     */
    fun isRealName(): Boolean {
        return real_name_status == 0
    }

    /**
     * @名称: 实名认证中
     */
    fun isRealNaming(): Boolean {
        return real_name_status == 1
    }

    /**
     * @名称: 未实名认证
     */
    fun isNotRealName(): Boolean {
        // Null and every value other than 0 and 1 land here, so exactly one of the three checks is
        // true for any status.
        return real_name_status != 0 && real_name_status != 1
    }

    data class ActivityInfo(
        val id: String,
        val tid: String,
        val start_time: String?,
        val end_time: String,
        val sample_duration: Int,
        val join_times: String,
        val complete: Int,
        val check_duration: Boolean
    ) : Serializable {
        fun isComplete(): Boolean {
            return complete == 1
        }

        /**
         * Compares with the exact string "1", so any other join_times value, such as "2", gives
         * false.
         */
        val shouldResetTimeInDifferentDay: Boolean
            get() = join_times == "1"
    }
}
