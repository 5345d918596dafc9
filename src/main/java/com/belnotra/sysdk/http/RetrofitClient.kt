/*
 * Creates one shared Retrofit instance lazily and exposes the ApiService proxy built from it. The
 * base URL comes from the sysdk.base_url system property when it is set; otherwise Config.DEBUG
 * picks the test host or the production host. Every call goes through OkHttp with 15-second
 * connect, read and write timeouts, and BaseConverterFactory converts the responses.
 */
package com.belnotra.sysdk.http

import android.util.Log
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.http.gson.BaseConverterFactory
import com.belnotra.sysdk.http.interceptor.ParamInterceptor
import com.belnotra.sysdk.http.log.Level
import com.belnotra.sysdk.http.log.LoggingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

internal object RetrofitClient {
    private const val TAG = "Retrofit"
    /**
     * This is read once when the object initializes, so setting the system property after that has
     * no effect on the base URL.
     */
    private val BASE_URL = System.getProperty("sysdk.base_url") ?: if (Config.DEBUG) "http://sdk-test.example/" else "http://sdk.example/"
    private const val DEFAULT_TIMEOUT:Long = 15

    private fun initRetrofit(): Retrofit {
        val logInterceptor = LoggingInterceptor.Builder()
            .loggable(Config.LOG_ENABLE) //是否开启日志打印
            .setLevel(Level.BODY) //打印的等级
            .log(Log.INFO)
            .request(TAG) // 请求的Tag
            .response(TAG) // 响应的Tag
            .build()
        // OkHttp runs interceptors in the order they are added. The logging interceptor therefore
        // sees each request before ParamInterceptor handles it.
        val builder = OkHttpClient.Builder().connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(logInterceptor)
            .addInterceptor(ParamInterceptor())


        //创建retrofit对象
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(builder.build())
            .addConverterFactory(BaseConverterFactory.create())
            .build()
    }

    /**
     * Both lazies are first filled on the first access to api. Kotlin's default lazy is
     * synchronized, so concurrent first callers share one instance.
     */
    private val retrofit by lazy {
        initRetrofit()
    }

    val api by lazy { retrofit.create(ApiService::class.java) }
}
