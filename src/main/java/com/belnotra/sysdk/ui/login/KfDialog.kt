package com.belnotra.sysdk.ui.login

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.ext.copyToClipboard
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.ToastUtils

@SuppressLint("SetJavaScriptEnabled")
class KfDialog : BaseDialog() {

    private val styleName = "mw_style_dialog_custom"

    override fun getStyleName(): String {
        return styleName
    }

    override fun getLayoutName(): String {
        return "mw_kf"
    }

    override fun initView() {
        // The flag is read under the same key newInstance writes; with no arguments or a false
        // flag the copy entry is neither made visible nor given a click listener.
        if (arguments != null && arguments!!.getBoolean("show_role_info")) {
            findView<TextView>("mw_tv_copy_role_info").visibility = View.VISIBLE
            setClickListener("mw_tv_copy_role_info") {
                getRoleInfo()
            }
        }
    }

    private fun getRoleInfo() {
        // Each click sends a fresh request, and the callback joins game, account, server, role
        // name and role id on separate lines before copying the text.
        this.request(RetrofitClient.api.getRoleInfo()) { result ->
            val content = "您好，我玩的游戏是《${result.game_name}》\n账号：${result.username}\n区服：${result.server_name}\n角色名：${result.role_name}\n角色id：${result.role_id}\n"
            content.copyToClipboard(mActivity)
        }
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            dismissAllowingStateLoss()
        }
    }

    override fun initData() {
        getKFInfo()
    }


    private fun getKFInfo() {
        this.request(RetrofitClient.api.getKFInfo()) { result ->
            findView<LinearLayout>("mw_ll_qq").visibility = if (result.qq?.isNotEmpty() == true) View.VISIBLE else View.GONE
            findView<LinearLayout>("mw_ll_wechat").visibility = if (result.wechat?.isNotEmpty() == true) View.VISIBLE else View.GONE
            findView<LinearLayout>("mw_ll_mobile").visibility = if (result.mobile?.isNotEmpty() == true) View.VISIBLE else View.GONE
            findView<TextView>("mw_tv_work_time").visibility = if (result.work_time?.isNotEmpty() == true) View.VISIBLE else View.GONE

            // Texts are set even for rows just hidden, so those values never appear on screen.
            findView<TextView>("mw_tv_qq").text = "客服QQ：${result.qq}"
            findView<TextView>("mw_tv_mobile").text = "客服电话：${result.mobile}"
            findView<TextView>("mw_tv_work_time").text = result.work_time

            // The WeChat value from the result is used only for the row's visibility; the click
            // always loads the same link.
            setClickListener("mw_tv_kf_wechat") {
                if (AppUtils.isWeixinAvailable(mActivity)) {
                    // First access here builds the WebView through the lazy delegate, so it exists
                    // only once the WeChat button has been clicked on a device with WeChat
                    // available.
                    mWebView.loadUrl("https://work.weixin.qq.com/kfid/YOUR_KF_ID")
                } else {
                    ToastUtils.showToast(activity, "请安装微信或升级微信版本~")
                }
            }
            setClickListener("mw_tv_kf_qq") {
                AppUtils.toQQChat(mActivity, result.qq)
            }
            setClickListener("mw_tv_kf_mobile") {
                AppUtils.toCallPhone(mActivity, result.mobile)
            }
        }
    }


    // Off-screen WebView that resolves the WeChat customer-service link and hands weixin:// URLs to the system
    private val mWebView by lazy {
        WebView(mActivity).apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (url.startsWith("weixin://")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        // NEW_TASK lets the system open the WeChat handler from this intent.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        mActivity.startActivity(intent)
                        return true
                    }
                    return false
                }

            }
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
        }
    }

    companion object {
        /**
         * Use this factory instead of the constructor so initView can read the role-info flag from
         * the arguments.
         */
        fun newInstance(showRoleInfo: Boolean): KfDialog {
            val kfDialog = KfDialog()
            val bundle = Bundle()
            bundle.putBoolean("show_role_info", showRoleInfo)
            kfDialog.arguments = bundle
            return kfDialog
        }
    }
}
