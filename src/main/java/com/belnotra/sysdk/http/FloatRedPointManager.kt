/*
 * Asks the server whether there is new content for the floating red point. getNewInfo signs appid,
 * channel and uid with the client key through MD5, sends the request asynchronously and passes
 * non-null response data to NewInfoCallback.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.RedPointNewEntity
import com.belnotra.sysdk.utils.MD5Util
import retrofit2.Call
import retrofit2.Response

/**
 *  检测新内容管理类
 */
object FloatRedPointManager {
    interface NewInfoCallback {
        fun getNewInfo(redPointNewEntity: RedPointNewEntity)
    }

    interface Callback {
        fun getNewActivityId(id: String)
    }

    @JvmStatic
    fun getNewInfo(callback: NewInfoCallback) {
        // With no stored user, the uid part is appended as the text null. The client key follows
        // the uid with no separator.
        val sign = MD5Util.getMD5(
            StringBuilder().append("appid=").append(SdkConstants.APP_ID).append(
                "&channel="
            ).append(SdkConstants.getChannelId()).append(
                "&uid="
            ).append(UserHelper.getUserInfo()?.uid).append(
                SdkConstants.CLIENT_KEY
            ).toString()
        )
        RetrofitClient.api.getNewRedPoint(sign).enqueue(object : retrofit2.Callback<BaseResp<RedPointNewEntity>> {
            override fun onResponse(call: Call<BaseResp<RedPointNewEntity>>, response: Response<BaseResp<RedPointNewEntity>>) {
                // An error reply, a missing body or null data all end here without a callback, and
                // onFailure is empty, so the caller gets no signal when the request fails.
                response.body()?.data?.let { callback.getNewInfo(it) }
            }

            override fun onFailure(call: Call<BaseResp<RedPointNewEntity>>, t: Throwable) {

            }

        })
    }


}
