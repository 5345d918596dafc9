/*
 * The status text changes to a loading message and is disabled, so it cannot be tapped again while
 * the denominations are fetched once more.
 */
package com.belnotra.sysdk.ui.user

import android.view.View

/**
 * 重新加载充值面额
 */
class PlatCoinRechargeDialogRetryClickListener(private val dialog: PlatCoinRechargeDialog) :
    View.OnClickListener {
    override fun onClick(view: View) {
        dialog.mTvState.text = "加载中,请稍候..."
        dialog.mTvState.isEnabled = false
        dialog.getDenominationList()
    }
}
