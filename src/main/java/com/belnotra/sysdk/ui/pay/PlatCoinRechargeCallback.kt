/*
 * Invoked when the recharge dialog closes. It signs appid, channel and uid with the client key,
 * then requests the platform-coin balance again for the listener's activity, and
 * RefreshPlatCoinSuccess writes the result back.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.utils.MD5Util

/**
 * 充值弹窗关闭后刷新平台币
 */
internal class PlatCoinRechargeCallback(private val listener: PlatCoinRechargeClickListener) : () -> Unit {
    override fun invoke() {
        val sign = MD5Util.getMD5(
            "appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}"
                + "&uid=${UserHelper.getUserInfo()?.uid}${SdkConstants.CLIENT_KEY}"
        )
        Network.request(RefreshPlatCoinRequest(listener.activity, true, sign, false))
    }
}
