/*
 * Shows a payment dialog for one product, then opens the returned payment page in an embedded
 * WebView. newInstance stores a PayParams object in the fragment arguments, and mPayParams reads
 * it back lazily. initData shows the product name and price and sends a signed pre-payment
 * request. The pay button runs doPay, which signs the order fields with an MD5 hash, posts the
 * order and loads the URL from the response. initWebView sets up the WebView and attaches a page
 * client and a JavaScript bridge.
 */
package com.belnotra.sysdk.ui.pay

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.MD5Util

class PayDialog : BaseDialog() {
    /**
     * Each view is looked up by its string id in findView the first time it is used, not when the
     * dialog is built.
     */
    private val webView: WebView by lazy { findView<WebView>("mw_webView") }
    private val llPayContent : LinearLayout by lazy { findView<LinearLayout>("mw_ll_pay_content") }
    private val flWebContent : FrameLayout by lazy { findView<FrameLayout>("mw_fl_webView") }

    override fun getLayoutName(): String {
        // A SCREEN_TYPE of 1 picks the horizontal layout, and any other value picks the portrait
        // one.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            "mw_pay_horizontal"
        } else {
            "mw_pay_portrait"
        }

    }

    override fun initView() {
        initWebView()
    }

    override fun initListener() {
        setClickListener("mw_tv_pay") {
            doPay()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun doPay() {
        val payType = "4"
        // The string signed here is the order fields in a fixed order, with CLIENT_KEY added at
        // the end without a separator. If there is no user info, string building writes the text
        // "null" for uid or app_uid. realPayMoney is not part of this string; it goes only to
        // game_discount_amount.
        val sign = (("deviceType=1"
                +"&appid=" + SdkConstants.APP_ID
                + "&channel=" + SdkConstants.getChannelId()
                + "&uid=" + UserHelper.getUserInfo()?.uid
                + "&app_uid=" + UserHelper.getSmallUserInfo()?.app_uid
                + "&serverID=" + mPayParams.serverID
                + "&serverNAME=" + mPayParams.serverNAME
                + "&roleID=" + mPayParams.roleID
                + "&roleNAME=" + mPayParams.roleNAME
                + "&productID=" + mPayParams.productID
                + "&productNAME=" + mPayParams.productNAME
                + "&payType=" + payType
                + "&payMode=1"
                + "&amount=" + mPayParams.origPrice
                + "&extend=" + mPayParams.extension
                + SdkConstants.CLIENT_KEY))
        // The raw string is hashed with MD5 and passed as sign. The trailing block runs with the
        // response, whose url is then loaded.
        request(
            RetrofitClient.api.pay(mPayParams.origPrice.toString(),
                mPayParams.serverID,mPayParams.serverNAME,
                mPayParams.roleID,mPayParams.roleNAME,
                mPayParams.productID,mPayParams.productNAME,payType,"1",
                mPayParams.extension,mPayParams.origPrice.toString(),
                "0","0",sign = MD5Util.getMD5(sign),game_discount_amount = mPayParams.realPayMoney.toFloat()),
            isShowDialog = true) {
            // This swaps the product form for the web container so the payment page takes its
            // place.
            llPayContent.invisible()
            flWebContent.visible()
            val webviewHead = HashMap<String, String>()
            // The Referer header is set to the same URL that is being loaded.
            webviewHead["Referer"] = it.url
            webView.loadUrl(it.url,webviewHead)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        //商品名称
        findView<TextView>("mw_tv_product_name").text = "商品名称：${mPayParams.productNAME}"
        //价格
        findView<TextView>("mw_tv_amount").text = "¥${mPayParams.origPrice}"
        payInit()
    }

    /**
     * The pre-payment request signs appid, amount, token and uid plus CLIENT_KEY. Both callbacks
     * are empty, so its response is ignored.
     */
    private fun payInit() {
        request(
            RetrofitClient.api.payInit(
                mPayParams.origPrice.toString(),
                MD5Util.getMD5("appid=" + SdkConstants.APP_ID
                        + "&amount=" +mPayParams.origPrice
                        + "&token=" + UserHelper.getUserInfo()?.token
                        + "&uid=" + UserHelper.getUserInfo()?.uid
                        + SdkConstants.CLIENT_KEY),
            ),
            {},
            true
        ) {}
    }

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.O)
    private fun initWebView() {
        /** 清空缓存与历史记录 */
        webView.clearCache(true)
        // Cache and history are cleared so each dialog starts with no earlier pages.
        webView.clearHistory()
        val webSettings: WebSettings = webView.settings
        //支持js
        webSettings.javaScriptEnabled = true
        //设置是否可以使用javascript打开窗口
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        //设置是否可以缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        //设置是否支持变焦
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        //如果页面太大则自适应
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        //允许文件访问
        webSettings.allowFileAccess = true
        webView.isDrawingCacheEnabled = false
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.savePassword = true

        webSettings.safeBrowsingEnabled = false

        webSettings.textZoom = 100
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

        // The file-URL access setters are only called from API 16 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.allowFileAccessFromFileURLs = true
            webSettings.allowUniversalAccessFromFileURLs = true
        }
        webSettings.allowContentAccess = true
        // This call comes after the earlier setAppCacheEnabled(true), so the app cache ends up
        // off.
        webSettings.setAppCacheEnabled(false)
        // add java script interface
        webView.addJavascriptInterface(SdkRepositoryInterface.getInstance(), "Android")
        webView.webViewClient = PayWebClient(mActivity)
    }

    companion object {
        private const val KEY_PAY_PARAMS = "key_pay_params"
        /**
         * PayParams is put into the fragment arguments as a Serializable under KEY_PAY_PARAMS,
         * which mPayParams later reads.
         */
        fun newInstance(payParams : PayParams) : PayDialog {
            val bundle = Bundle()
            bundle.putSerializable(KEY_PAY_PARAMS,payParams)
            return PayDialog().apply {
                arguments = bundle
            }
        }
    }

    /**
     * This is read on first use in initData or doPay. If the arguments were never set, the null is
     * cast to a non-null PayParams and throws.
     */
    private val mPayParams : PayParams by lazy {
        arguments?.getSerializable(KEY_PAY_PARAMS) as PayParams
    }
}
