/*
 * Holds an account's cancellation state: status 1 with a positive expire_time reads as an apply,
 * and status 1 with zero or less reads as checking.
 */
package com.belnotra.sysdk.entity

data class CancelAccountEntity(
    //0账号无操作 1账号注销申请
    var cancel_status:Int,
    var expire_time:Long
) {
    fun setCancelApply(){
        cancel_status = 1
        // 604800, the number of seconds in seven days.
        expire_time = 24*60*60*7L
    }

    fun setNormal(){
        cancel_status = 0
    }

    fun setCancelChecking(){
        cancel_status = 1
        expire_time = 0L
    }

    val cancelChecking: Boolean get() = cancel_status == 1 && expire_time <= 0
    val cancelApply: Boolean get() = cancel_status == 1 && expire_time >0
}
