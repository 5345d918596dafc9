/*
 * Full-screen H5 pay centre. A WebView set up by initPayWebView is the whole content, and the pay
 * params go to SdkRepositoryInterface, the same object registered as the page's "Android" bridge.
 * The page URL comes from SdkConstants and is fetched through PayUrlManager when not yet known.
 * Back reports the payment as failed.
 */
package com.belnotra.sysdk.ui.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.http.PayUrlManager
import com.belnotra.sysdk.http.callback.PayUrlCallback
import com.belnotra.sysdk.manager.ActivityManager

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
        // Registered so ActivityManager.finishActivity can close it by class name; it is removed
        // again in onDestroy.
        ActivityManager.addActivity(this)
        setContentView(mWebView)
        mWebView.initPayWebView(this)
        // Set before any URL loads, so the bridge object already holds this order's params when
        // the page starts.
        SdkRepositoryInterface.getInstance().setPayParams(mPayParams)

        // The fetched pay and query URLs are cached in SdkConstants, so later openings skip this
        // request and load directly.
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

    override fun onBackPressed() {
        super.onBackPressed()
        SdkRepositoryInterface.getInstance().onPayFail("close pay")
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.removeActivity(this)
    }
}
