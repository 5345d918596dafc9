package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.GiftEntity
import com.belnotra.sysdk.ext.copyToClipboard
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util

/**
 * A gift's claim button, on the gift list and on the gift detail: without a bound mobile the player
 * is sent to bind one (BindMobileDialog from [bindFrom], with [bindPid]) and this dialog closes; a
 * code already claimed is copied; otherwise the code is claimed, copied and handed to [onClaimed].
 */
internal fun BaseDialog.claimGift(entity: GiftEntity, bindFrom: Int, bindPid: String?, onClaimed: (String) -> Unit) {
    // The mobile check comes first, so even an already claimed gift asks for binding when no
    // mobile is bound.
    if (UserHelper.getUserInfo()?.mobile.isNullOrEmpty()) {
        showToast("请先绑定手机，再领取礼包")
        DialogUtils.showBindMobileDialog(mActivity, bindFrom, bindPid)
        dismissAllowingStateLoss()
        return
    }
    // An already claimed gift copies its stored code again and sends no request.
    if (!entity.card.isNullOrEmpty()) {
        entity.card?.copyToClipboard(mActivity)
        return
    }

    val sb = StringBuilder()
    // Signed over appid, channel, uid, username, pid, machine_code, then CLIENT_KEY, in that
    // order.
    sb.append("appid=").append(SdkConstants.APP_ID)
        .append("&channel=").append(SdkConstants.getChannelId())
        .append("&uid=").append(UserHelper.getUserInfo()?.uid)
        .append("&username=").append(UserHelper.getUserInfo()?.username)
        .append("&pid=").append(entity.id)
        .append("&machine_code=").append(DeviceConstant.mathine_code)
        .append(SdkConstants.CLIENT_KEY)
    request(RetrofitClient.api.getGift(
        pid = entity.id, sign = MD5Util.md5(sb.toString())
    )) { code: String ->
        //领取成功后，复制礼包码
        code.copyToClipboard(mActivity)
        // onClaimed gets the code only after it has been copied. entity.card is not updated here.
        onClaimed(code)
    }
}
