/*
 * Builds one Retrofit client for AppApiService, created lazily. The first read of api builds
 * Retrofit, which builds an OkHttp client with 15-second timeouts, a logging interceptor,
 * ParamInterceptor and a custom converter. Config.DEBUG and Config.LOG_ENABLE are read only at
 * that first access, so later changes to them do not reach the client.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.http.gson.app.AppConverterFactory
import com.belnotra.sysdk.http.interceptor.ParamInterceptor
import com.belnotra.sysdk.http.log.Level
import com.belnotra.sysdk.http.log.LoggingInterceptor
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object AppRetrofitClient {
    /**
     * A sysdk.app_base_url system property overrides the host; otherwise Config.DEBUG picks the
     * debug or the release host.
     */
    private val BASE_URL = System.getProperty("sysdk.app_base_url") ?: if (Config.DEBUG) "http://api.debug-host.example/" else "http://api.release-host.example/"
    private const val TAG = "Retrofit"
    private const val DEFAULT_TIMEOUT = 15L

    val api: AppApiService by lazy {
        retrofit.create(AppApiService::class.java)
    }

    private val retrofit: Retrofit by lazy { initRetrofit() }

    private fun initRetrofit(): Retrofit {
        val interceptor = LoggingInterceptor.Builder()
            .loggable(Config.LOG_ENABLE)
            .setLevel(Level.BODY)
            .log(Platform.INFO)
            .request(TAG)
            .response(TAG)
            .build()
        val client = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .addInterceptor(ParamInterceptor())
            .build()
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(AppConverterFactory.create())
            .build()
    }

}
