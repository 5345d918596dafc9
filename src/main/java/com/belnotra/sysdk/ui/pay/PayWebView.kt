package com.belnotra.sysdk.ui.pay

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.belnotra.sysdk.ext.initSetting
import com.belnotra.sysdk.utils.Logger

/**
 * The pay pages' WebView (H5 pay centre and cashier): the common settings (JavaScript on), the
 * page's JS bridge "Android", and [PayWebClient].
 */
@SuppressLint("JavascriptInterface")
internal fun WebView.initPayWebView(activity: Activity) {
    initSetting()
    // add java script interface
    addJavascriptInterface(SdkRepositoryInterface.getInstance(), "Android")
    webViewClient = PayWebClient(activity)
}

/**
 * 自定义webview webViewClient 代理, shared by PayDialog and the pay activities: http(s) links load
 * in the page (with the page as Referer), any other scheme (a pay app) is handed to the system.
 */
internal class PayWebClient(private val activity: Activity) : WebViewClient() {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        val url = request.url.toString()
        Logger.i("shouldOverrideUrlLoading", url)
        // Only http and https links stay in the WebView, each sent with itself as Referer.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            val webviewHead = HashMap<String, String>()
            webviewHead["Referer"] = url
            view.loadUrl(url, webviewHead)
        } else {
            try {
                // Other schemes go to an installed app. If none handles the link, the exception is
                // logged and the page stays.
                activity.startActivity(Intent(Intent.ACTION_VIEW, request.url))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Always true, so the WebView never loads a link on its own and only the branches above
        // load anything.
        return true
    }

    /**
     * This older overload runs on API levels below 21. Unlike the other overload, it sends no
     * Referer.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Logger.i("shouldOverrideUrlLoading", url)
        if (url.startsWith("http:") || url.startsWith("https:")) {
            view.loadUrl(url)
        } else {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }
}
