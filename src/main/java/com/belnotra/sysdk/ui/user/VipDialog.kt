package com.belnotra.sysdk.ui.user

import android.webkit.WebView
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * VIP page: FanLiEntity.vip shown in a WebView (loaded as a page when it is a link, else rendered
 * as HTML); back closes it and shows the rebate screen again, which stays open underneath.
 */
class VipDialog : BaseDialog() {

    private val mWebView: WebView by lazy { findView<WebView>("mw_webView") }

    override fun getLayoutName(): String = "mw_fanli_web"

    override fun getDialogHeight(): Int {
        // Same size as the rebate screen it comes from.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            (SdkConstants.getScreenWith() * 0.8f).toInt()
        } else {
            (SdkConstants.getScreenHeight() * 0.8f).toInt()
        }
    }

    override fun initView() {
        findView<TextView>("mw_tv_title").text = "VIP"
        mWebView.settings.javaScriptEnabled = true
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    override fun initData() {
        request(RetrofitClient.api.getFanLi(), success = { data ->
            if (data.vip.startsWith("http")) {
                mWebView.loadUrl(data.vip)
            } else {
                mWebView.loadDataWithBaseURL(null, data.vip, "text/html", "utf-8", null)
            }
        })
    }
}
