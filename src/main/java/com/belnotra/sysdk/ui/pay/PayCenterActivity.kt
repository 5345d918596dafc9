package com.belnotra.sysdk.ui.pay

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.ext.initSetting
import com.belnotra.sysdk.http.PayUrlManager
import com.belnotra.sysdk.http.callback.PayUrlCallback
import com.belnotra.sysdk.manager.ActivityManager
import com.belnotra.sysdk.utils.Logger

/**
 * H5支付中心
 */
class PayCenterActivity : Activity() {

    companion object {
        private const val KEY_PAY_PARAMS = "key_pay_params"

        @JvmStatic
        fun start(activity: Activity, payParams: PayParams) {
            val intent = Intent(activity, PayCenterActivity::class.java)
            intent.putExtra(KEY_PAY_PARAMS, payParams)
            activity.startActivity(intent)
        }
    }

    private val mPayParams: PayParams by lazy {
        intent.getSerializableExtra(KEY_PAY_PARAMS) as PayParams
    }

    private val mWebView: WebView by lazy { WebView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.addActivity(this)
        setContentView(mWebView)
        initWebView()
        SdkRepositoryInterface.getInstance().setPayParams(mPayParams)

        if (SdkConstants.PAY_CENTER_URL.isNullOrEmpty()) {
            PayUrlManager.getPayUrl(this, object : PayUrlCallback {
                override fun onGetPayUrl(payUrlEntity: MapEntity) {
                    SdkConstants.PAY_CENTER_URL = payUrlEntity.H5_MOBILE_PAY1
                    SdkConstants.PAY_QUERY_URL = payUrlEntity.PAY_QUERY
                    mWebView.loadUrl(SdkConstants.PAY_CENTER_URL)
                }
            })
        } else {
            mWebView.loadUrl(SdkConstants.PAY_CENTER_URL)
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        mWebView.initSetting()
        // add java script interface
        mWebView.addJavascriptInterface(SdkRepositoryInterface.getInstance(), "Android")
        mWebView.webViewClient = CustomerWebClient()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        SdkRepositoryInterface.getInstance().onPayFail("close pay")
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.removeActivity(this)
    }

    /**
     * 自定义webview webViewClient 代理
     */
    private inner class CustomerWebClient : WebViewClient() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            Logger.i("shouldOverrideUrlLoading", url)
            if (url.startsWith("http:") || url.startsWith("https:")) {
                val webviewHead = HashMap<String, String>()
                webviewHead["Referer"] = url
                view.loadUrl(url, webviewHead)
            } else {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, request.url))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Logger.i("shouldOverrideUrlLoading", url)
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url)
            } else {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return true
        }
    }
}
