package com.belnotra.sysdk.ui.pay

internal class RefreshPlatCoinSuccess(private val request: RefreshPlatCoinRequest) : (Int) -> Unit {
    /**
     * Stores the fresh balance and redraws the coin row, including the recharge link.
     */
    override fun invoke(num: Int) {
        // Before pay init there is no entity, so the balance is dropped and showPlatCoin returns
        // early.
        request.activity.mPayInitEntity?.platform_money = num
        request.activity.showPlatCoin()
    }
}
