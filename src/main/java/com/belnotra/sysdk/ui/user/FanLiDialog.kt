/*
 * Shows a rebate dialog sized to 80% of one screen dimension. initView configures the embedded
 * WebView, then initData fetches rebate data, loads its HTML there and only then wires the two
 * link taps to other dialogs. Back returns to the float home dialog, while the dismiss tap closes
 * without it.
 */
package com.belnotra.sysdk.ui.user

import android.annotation.SuppressLint
import android.webkit.WebView
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils

class FanLiDialog: BaseDialog() {

    override fun getLayoutName(): String = "mw_fanli"

    /**
     * When SCREEN_TYPE is 1 the width is scaled instead of the height; for example, 1080 becomes
     * 864 after toInt truncates it.
     */
    override fun getDialogHeight(): Int {
            return if (SdkConstants.SCREEN_TYPE == 1) {
                (SdkConstants.getScreenWidth() * 0.8f).toInt()
            } else {
                (SdkConstants.getScreenHeight() * 0.8f).toInt()
            }
        }

    /**
     * Each view is resolved by its resource name on first access, not when the dialog is
     * constructed.
     */
    val mTvFanli: TextView by lazy { findView("mw_tv_fanli") }
    val mTvVip: TextView by lazy { findView("mw_tv_vip") }
    val mTvVipTips: TextView by lazy { findView("mw_tv_vip_tips") }
    val wvRebate: WebView by lazy { findView("wv_rebase") }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        wvRebate.settings?.apply {
            javaScriptEnabled = true
            setSupportZoom(true)
            builtInZoomControls = false
            displayZoomControls = false
            // Page text renders at 80% size, and zoom stays supported without on-screen controls.
            textZoom = 80
        }
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    override fun initData() {
        // Both listeners are attached only on success, so a failed request leaves the links
        // without handlers. The HTML is loaded with no base URL.
        request(RetrofitClient.api.getFanLi(), success = { data ->
            wvRebate.loadDataWithBaseURL(null, data.rebate, "text/html", "utf-8", null)

            mTvFanli.setOnClickListener {
                DialogUtils.showFanliLogDialog(mActivity)
            }
            mTvVip.setOnClickListener {
                DialogUtils.showVipDialog(mActivity)
            }
        })
    }

    fun String.removeStyle(): String =
        replace("<p", "<br").replace("p>", "br>").replace("<p", "<p style=\"margin:0 auto;\"")

    override fun onBackPressed() {
        // Opens the float home dialog before the base back handling runs.
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }


}
