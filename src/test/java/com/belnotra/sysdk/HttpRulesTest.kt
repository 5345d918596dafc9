/*
 * Checks two request rules under Robolectric against the fake server that Host brings.
 * ParamInterceptor adds common parameters and an MD5 sign to each form POST. The two Retrofit
 * clients each turn a response status other than their own success code into a CodeErrorException.
 * Each test builds a Host and initialises the SDK, and Host.end runs after every test.
 */
package com.belnotra.sysdk

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.example.Host
import com.belnotra.sysdk.http.AppRetrofitClient
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.http.exception.CodeErrorException
import com.belnotra.sysdk.http.interceptor.ParamInterceptor
import com.belnotra.sysdk.utils.MD5Util
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpRulesTest {

    @After
    fun endSession() = Host.end()

    /**
     * Sends form to the fake server's probe action through a client that carries only
     * ParamInterceptor. It returns the parameters the server recorded. The response is closed
     * unread because only the outgoing request is checked.
     */
    private fun post(host: Host, form: FormBody): Map<String, String> {
        val client = OkHttpClient.Builder().addInterceptor(ParamInterceptor()).build()
        client.newCall(Request.Builder().url(host.server.baseUrl() + "index.php?g=api&m=user&a=probe").post(form).build())
            .execute().close()
        return host.server.lastRequest("probe")
    }

    @Test
    fun everyPostGetsTheCommonParametersAndASignOverAllButTheVersionCode() {
        val host = Host()
        host.initSdk()
        val sent = post(host, FormBody.Builder().add("uid", "7").build())
        assertEquals("1001", sent["appid"])
        assertEquals("1", sent["system"])
        assertEquals("9", sent["sdk_version_code"])
        assertEquals(SdkConstants.getChannelId(), sent["channel"])
        listOf("maker", "mobile_model", "machine_code", "system_version").forEach { assertNotNull(it, sent[it]) }
        // Rebuilds the sign the way the assertion expects. Drop sign, sdk_version_code and the
        // g/m/a route keys, sort the rest by key, join them as key=value with &, append the client
        // key, then take the MD5. For example, {uid=7, appid=1001} gives "appid=1001&uid=7"
        // followed by the key.
        val signed = sent.filterKeys { it !in setOf("sign", "sdk_version_code", "g", "m", "a") }.toSortedMap()
            .entries.joinToString("&") { "${it.key}=${it.value}" } + SdkConstants.CLIENT_KEY
        assertEquals(MD5Util.md5(signed), sent["sign"])

        // A request that carries its own sign keeps it.
        assertEquals("mine", post(host, FormBody.Builder().add("sign", "mine").build())["sign"])
    }

    @Test
    fun aResponseCodeOtherThanEachClientsSuccessBecomesAnApiError() {
        val host = Host()
        host.initSdk()
        // failNext affects only the next call, so the second getUserAgreement below gets the
        // normal reply with data.
        host.server.failNext("user_agreement", 44, "need real name")
        try {
            RetrofitClient.api.getUserAgreement().execute()
            fail("status 44 must not convert")
        } catch (e: CodeErrorException) {
            assertEquals("44" to "need real name", e.code to e.msg)
        }
        assertNotNull(RetrofitClient.api.getUserAgreement().execute().body()?.data)

        // The second API succeeds on 200 only: its status 1 is an error.
        host.server.failNext("v1/question/sdk-question", 1, "no")
        try {
            AppRetrofitClient.api.getQuestionData().execute()
            fail("status 1 must not convert on the app API")
        } catch (e: CodeErrorException) {
            assertEquals("1", e.code)
        }
        assertEquals(200, AppRetrofitClient.api.getQuestionData().execute().body()?.status)
    }
}
