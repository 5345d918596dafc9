/*
 * Confirm action of the payment-error prompt: it dismisses that prompt, then opens the real-name
 * dialog tagged as coming from a visitor payment.
 */
package com.belnotra.sysdk.ui.user

import android.widget.TextView
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.widget.CommonDialog2

class PlatCoinRechargeDialogPayConfirm(private val rechargeDialog: PlatCoinRechargeDialog) :
    (TextView, CommonDialog2) -> Unit {
    override fun invoke(view: TextView, dialog: CommonDialog2) {
        dialog.dismissAllowingStateLoss()
        DialogUtils.showRealNameDialog(
            rechargeDialog.mActivity,
            SmallUsername(
                UserHelper.getSmallUserInfo()?.app_uid ?: "",
                UserHelper.getUserInfo()?.nick_name ?: ""
            ), RealNameDialog.FROM_VISITOR_PAY
        )
    }

}
