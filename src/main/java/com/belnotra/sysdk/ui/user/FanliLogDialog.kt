package com.belnotra.sysdk.ui.user

import android.webkit.WebView
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * 返利记录: the rebate page (FanLiEntity.rebate, HTML) on its own screen; back closes it and
 * shows the rebate screen again, which stays open underneath.
 */
class FanliLogDialog : BaseDialog() {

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
        findView<TextView>("mw_tv_title").text = "返利记录"
        mWebView.settings.javaScriptEnabled = true
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    override fun initData() {
        request(RetrofitClient.api.getFanLi(), success = { data ->
            mWebView.loadDataWithBaseURL(null, data.rebate, "text/html", "utf-8", null)
        })
    }
}
