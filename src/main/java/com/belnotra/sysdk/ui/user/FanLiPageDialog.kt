package com.belnotra.sysdk.ui.user

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * A page of the rebate screen on its own screen: 返利记录 (FanLiEntity.rebate, HTML) or VIP
 * (FanLiEntity.vip, loaded as a page when it is a link, else rendered as HTML). Back closes it and
 * shows the rebate screen again, which stays open underneath.
 */
class FanLiPageDialog : BaseDialog() {

    companion object {
        private const val KEY_VIP = "key_vip"

        fun newInstance(vip: Boolean): FanLiPageDialog {
            val dialog = FanLiPageDialog()
            val bundle = Bundle()
            bundle.putBoolean(KEY_VIP, vip)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Defaults to the rebate page when no arguments are set.
     */
    private val mVip: Boolean by lazy { arguments?.getBoolean(KEY_VIP) ?: false }

    private val mWebView: WebView by lazy { findView<WebView>("mw_webView") }

    override fun getLayoutName(): String = "mw_fanli_web"

    /**
     * With SCREEN_TYPE 1 the height is 80% of the screen width, otherwise 80% of the height. A
     * width of 1080 gives 864.
     */
    override fun getDialogHeight(): Int {
        // Same size as the rebate screen it comes from.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            (SdkConstants.getScreenWidth() * 0.8f).toInt()
        } else {
            (SdkConstants.getScreenHeight() * 0.8f).toInt()
        }
    }

    override fun initView() {
        findView<TextView>("mw_tv_title").text = if (mVip) "VIP" else "返利记录"
        mWebView.settings.javaScriptEnabled = true
    }

    override fun initListener() {
        // Back closes this page and shows the rebate screen again.
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    override fun initData() {
        // Both pages fetch the same data and use different fields of it.
        request(RetrofitClient.api.getFanLi(), success = { data ->
            if (!mVip) {
                // The base URL is null, so relative links in the HTML resolve against no site.
                mWebView.loadDataWithBaseURL(null, data.rebate, "text/html", "utf-8", null)
            } else if (data.vip.startsWith("http")) {
                mWebView.loadUrl(data.vip)
            } else {
                mWebView.loadDataWithBaseURL(null, data.vip, "text/html", "utf-8", null)
            }
        })
    }
}
