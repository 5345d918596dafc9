/*
 * OkHttp interceptor that rewrites POST form requests before they are sent. It copies the caller's
 * fields, appends common app and device parameters, and, unless the caller already sent a "sign"
 * field, appends one computed by ParamsUtils.getSign over a map of the fields. Every other request
 * goes on unchanged.
 */
package com.belnotra.sysdk.http.interceptor

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.ParamsUtils

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

class ParamInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var newRequest = request
        // Only form-encoded POST bodies are rebuilt; JSON or GET requests skip all of this.
        if (request.method() == "POST" && request.body() is FormBody) {
            val formBody = request.body() as FormBody
            val formBodyBuilder = FormBody.Builder()
            var isContainSign = false
            // Fields keep their original order and duplicates; isContainSign records whether the
            // caller signed the request already.
            for (position in 0 until formBody.size()) {
                val name = formBody.name(position)
                formBodyBuilder.add(name, formBody.value(position))
                if (name == "sign") {
                    isContainSign = true
                }
            }
            // 添加公共参数
            formBodyBuilder.add("appid", SdkConstants.APP_ID)
            formBodyBuilder.add("channel", SdkConstants.getChannelId())
            formBodyBuilder.add("system", SdkConstants.SYSTEM)
            formBodyBuilder.add("maker", DeviceConstant.MAKER)
            formBodyBuilder.add("mobile_model", DeviceConstant.MODEL)
            formBodyBuilder.add("sdk_version_code", SdkConstants.SDK_VERSION_CODE)
            formBodyBuilder.add("machine_code", DeviceConstant.mathine_code)
            formBodyBuilder.add("system_version", DeviceConstant.SDK_VERSION)
            // Names sdk_version, source and sdk_version_code are left out of the signed map, so
            // sdk_version_code is sent but not signed. A repeated name keeps only its last value
            // in the map.
            val map = mutableMapOf<String, String>()
            val formBodyAddPublicParam = formBodyBuilder.build()
            for (position in 0 until formBodyAddPublicParam.size()) {
                if (formBodyAddPublicParam.name(position) == "sdk_version" || formBodyAddPublicParam.name(position) == "source" || formBodyAddPublicParam.name(position) == "sdk_version_code") {
                } else {
                    map[formBodyAddPublicParam.name(position)] = formBodyAddPublicParam.value(position)
                }
            }
            var formBodyAddSign = formBodyAddPublicParam
            if (!isContainSign) {
                // The same builder is reused, so "sign" is appended after every other field.
                formBodyAddSign = formBodyBuilder.add("sign", ParamsUtils.getSign(map)).build()
            }
            // The new body replaces the old one and the request stays a POST.
            newRequest = request.newBuilder().post(formBodyAddSign).build()
        }
        return chain.proceed(newRequest)
    }
}
