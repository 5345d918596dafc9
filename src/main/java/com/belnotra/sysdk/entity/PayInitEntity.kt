/*
 * Carries the data for opening a payment: balances, vouchers, cards and the allowed pay type
 * codes. The getters turn those codes into one flag per payment option. Java serialization of it
 * succeeds only if Voucher, SMCEntity and the list objects are serializable too.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class PayInitEntity(
    val voucher_num: Int,
    var platform_money: Int,
    val nick_name: String,
    val is_card: Boolean,
    val username: String,
    val available_pay_type: List<Int>,
    val voucher_list: List<Voucher>,
    val card: List<SMCEntity>,
    var pay_platform_money: Int,

    ) : Serializable {
    /**
     * Each flag is recomputed from available_pay_type on every read. An empty list makes all flags
     * false, and these body properties take no part in equals or copy.
     */
    val platCoinVisible: Boolean
        get() {
            return available_pay_type.contains(10)
        }
    val wechatVisible: Boolean
        get() {
            return available_pay_type.contains(4)
        }

    val wechatQrVisible: Boolean
        get() {
            return available_pay_type.contains(3)
        }

    val aliVisible: Boolean
        get() {
            return available_pay_type.contains(2)
        }


    val aliQrVisible: Boolean
        get() {
            return available_pay_type.contains(1)
        }

}
