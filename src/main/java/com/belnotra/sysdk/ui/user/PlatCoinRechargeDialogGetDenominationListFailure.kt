/*
 * When loading the denomination list fails, this re-enables the state label, shows a reload prompt
 * and makes a click on that label retry the load.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.http.exception.ApiException

class PlatCoinRechargeDialogGetDenominationListFailure(private val dialog: PlatCoinRechargeDialog) :
    (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        dialog.mTvState.isEnabled = true
        dialog.mTvState.text = "加载失败，点击重新加载"
        dialog.mTvState.setOnClickListener(
            PlatCoinRechargeDialogRetryClickListener(
                dialog
            )
        )
    }
}
