/*
 * Handles order errors by server code: "44" prompts for real-name verification, "77" shows the
 * anti-addiction dialog, and any other code becomes a toast.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ToastUtils

internal class PayDoPayError(private val request:DoPayRequest):(ApiException)->Unit{
    override fun invoke(e: ApiException) {
        when(e.code){
            "44"->{
                // The callback closes this prompt before it opens real-name verification. An empty
                // string is used when no small-user or user info is stored, so the dialog still
                // opens without a saved login.
                DialogUtils.showCommonDialog2(request.activity,"温馨提示",e.msg,"返回游戏","去认证"){ tv, dialog ->
                    dialog.dismissAllowingStateLoss()
                    DialogUtils.showRealNameDialog(request.activity,
                        SmallUsername(UserHelper.getSmallUserInfo()?.app_uid?:"",UserHelper.getUserInfo()?.nick_name?:""),RealNameDialog.FROM_VISITOR_PAY)
                }
            }
            "77"->{
                DialogUtils.showAntiAddictionDialog(request.activity,"温馨提示",e.msg,true)
            }
            else->{ToastUtils.showToast(request.activity, e.msg)}
        }
    }
}
