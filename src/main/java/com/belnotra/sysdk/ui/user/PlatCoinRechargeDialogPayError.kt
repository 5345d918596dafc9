/*
 * Routes a failed payment by its string error code. "77" opens the anti-addiction dialog, and "44"
 * opens a two-button prompt whose confirm leads to real-name verification.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ToastUtils

class PlatCoinRechargeDialogPayError(private val rechargeDialog: PlatCoinRechargeDialog) :
    (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        when (it.code) {
            "77" -> {
                DialogUtils.showAntiAddictionDialog(rechargeDialog.mActivity, "温馨提示", it.msg, true)
            }
            "44" -> {
                // Only the confirm button gets a listener here, and it is the one wired to
                // real-name verification.
                DialogUtils.showCommonDialog2(
                    rechargeDialog.mActivity,
                    "温馨提示",
                    it.msg,
                    "返回游戏",
                    "去认证",
                    confirmListener = PlatCoinRechargeDialogPayConfirm(rechargeDialog)
                )
            }
            else -> {
                // Any other code just shows the server message as a toast.
                ToastUtils.showToast(rechargeDialog.mActivity, it.msg)
            }
        }
    }

}
