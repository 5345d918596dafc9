/*
 * Reports a game role's data in two chained requests. The first request fetches the URL map
 * without a dialog; its H5_MOBILE_PAY1 and PAY_QUERY values are stored in SdkConstants, and its
 * REPORT_DATA value becomes the target of the second request. That request sends role fields,
 * channel, app, device and user identifiers plus an MD5 sign. It shows no dialog and no error
 * toast, and success is only logged.
 */
package com.belnotra.sysdk.http

import android.app.Activity
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.entity.RoleInfo
import com.belnotra.sysdk.utils.AppTool
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.UIStringBuilder

object RoleInfoSubmitManager {

    @JvmStatic
    fun submitRoleInfo(activity: Activity, roleInfo: RoleInfo) {
        Network.request<MapEntity> {
            showDialog = false
            onSuccess {
                // The pay URLs are refreshed as a side effect each time a role submission reaches
                // this handler.
                SdkConstants.PAY_CENTER_URL = it.H5_MOBILE_PAY1
                SdkConstants.PAY_QUERY_URL = it.PAY_QUERY
                val url = it.REPORT_DATA
                val appKey = SdkConstants.CLIENT_KEY
                val channelId = SdkConstants.getChannelId()
                // Missing user info gives empty strings rather than stopping the report.
                val uid = UserHelper.getSmallUserInfo()?.uid ?: ""
                val app_uid = UserHelper.getSmallUserInfo()?.app_uid ?: ""
                val appId = SdkConstants.APP_ID
                val deviceID = AppTool.getDeviceId(activity)

                val signSource = UIStringBuilder()
                // The pairs are joined with & in a fixed order, and the app key follows vip with
                // no separator: vip=3 with key K ends in "vip=3K". app_uid is sent but not signed.
                signSource.append("type=${roleInfo.dataType ?: ""}&")
                    .append("channel=${channelId}&")
                    .append("appid=${appId}&")
                    .append("deviceID=${deviceID}&")
                    .append("userID=${uid}&")
                    .append("serverID=${roleInfo.serverID ?: ""}&")
                    .append("serverName=${roleInfo.serverNAME ?: ""}&")
                    .append("roleID=${roleInfo.roleID ?: ""}&")
                    .append("roleName=${roleInfo.roleNAME ?: ""}&")
                    .append("roleLevel=${roleInfo.roleLevel ?: ""}&")
                    .append("money=${roleInfo.moneyNum ?: ""}&")
                    .append("vip=${roleInfo.vipLevel ?: ""}")
                    .append(appKey)
                val md5 = MD5Util.getMD5(signSource.toString()).lowercase()
                // The same null-to-empty rule as in the signature keeps the sent values identical
                // to the signed ones.
                val map = hashMapOf<String, String>().apply {
                    put("type", roleInfo.dataType ?: "")
                    put("channel", channelId)
                    put("appid", appId)
                    put("deviceID", deviceID)
                    put("userID", uid)
                    put("app_uid", app_uid)
                    put("serverID", roleInfo.serverID ?: "")
                    put("serverName", roleInfo.serverNAME ?: "")
                    put("roleID", roleInfo.roleID ?: "")
                    put("roleName", roleInfo.roleNAME ?: "")
                    put("roleLevel", roleInfo.roleLevel ?: "")
                    put("money", roleInfo.moneyNum ?: "")
                    put("vip", roleInfo.vipLevel ?: "")
                    put("sign", md5)
                }
                // The response body is typed Any and is never read; only the code check matters.
                Network.request<Any> {
                    showErrorToast = false
                    showDialog = false
                    request(activity, RetrofitClient.api.submitRoleInfo(url, map))
                    onCodeSuccess {
                        Logger.d("角色信息提交成功：${roleInfo.toJson()}")
                    }
                }
            }
            request(activity, RetrofitClient.api.getUrlMap())
        }
    }
}
