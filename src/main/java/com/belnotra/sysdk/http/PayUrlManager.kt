/*
 * Fetches the server's URL map through Network.request and hands the resulting MapEntity to the
 * caller's PayUrlCallback, which is called only from the success handler.
 */
package com.belnotra.sysdk.http

import android.content.Context
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.http.callback.PayUrlCallback

object PayUrlManager {
    @JvmStatic
    fun getPayUrl(context: Context,callback:PayUrlCallback) {
        Network.request<MapEntity> {
            onSuccess {
                callback.onGetPayUrl(it)
            }
            request(context, RetrofitClient.api.getUrlMap())
        }
    }
}
