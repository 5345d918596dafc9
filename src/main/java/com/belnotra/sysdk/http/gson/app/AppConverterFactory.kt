package com.belnotra.sysdk.http.gson.app

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.http.gson.BaseConverterFactory

/**
 * Gson converter for the app API (AppRetrofitClient), whose success status is "200".
 */
class AppConverterFactory private constructor() :
    BaseConverterFactory(Config.APP_CODE_HTTP_RESPONSE_SUCCESS) {

    /**
     * The constructor is private, so create() is the only way in, and it fixes the success code.
     */
    companion object {
        @JvmStatic
        fun create(): AppConverterFactory = AppConverterFactory()
    }
}
