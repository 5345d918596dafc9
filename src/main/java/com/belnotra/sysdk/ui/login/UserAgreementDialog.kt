/*
 * Shows one of two legal texts in a dialog, picked by the type stored in the fragment arguments by
 * newInstance. mType reads that type lazily. initListener uses it to set the title, and initData
 * uses it to choose which API call to request. The response string is rendered as HTML into the
 * content view, and the back icon runs onBackPressed.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.ScreenUtils

/**
 * Description: 协议
 */
class UserAgreementDialog : BaseDialog() {

    companion object {
        // 用户协议
        const val TYPE_USER_AGREEMENT = 1

        // 隐私政策
        const val TYPE_PRIVACY_POLICY = 2

        /**
         * Stores the type under the key "type", which mType later reads back.
         */
        fun newInstance(type: Int): UserAgreementDialog {
            val dialog = UserAgreementDialog()
            val bundle = Bundle().apply {
                putInt("type", type)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun initView() {

    }

    override fun getStyleName(): String = "mw_style_dialog_custom"

    override fun getLayoutName(): String {
        return "mw_rich_text"
    }

    override fun getDialogHeight(): Int {
        return ScreenUtils.dp2px(mActivity, 300f)
    }

    /**
     * The default applies only when arguments is null. Any stored value other than 1 (for example
     * 2) takes the privacy-policy branch for both the title and the request.
     */
    private val mType by lazy {
        arguments?.getInt("type") ?: TYPE_USER_AGREEMENT
    }

    override fun initListener() {
        findView<TextView>("mw_tv_title").text = if (mType == TYPE_USER_AGREEMENT) {
            "用户协议"
        } else {
            "隐私政策"
        }
        setClickListener("mw_iv_back") {
            onBackPressed()
        }

    }

    override fun initData() {
        // Both title and content are chosen by comparing mType with TYPE_USER_AGREEMENT, so they always show the
        // same document.
        request(
            if (mType == TYPE_USER_AGREEMENT) {
                RetrofitClient.api.getUserAgreement()
            } else {
                RetrofitClient.api.getPrivacyPolicy()
            }
        ) {
            // The result string is parsed as HTML, so markup from the server shows as styled text
            // rather than raw tags.
            findView<TextView>("mw_tv_content").text = Html.fromHtml(it)
        }
    }
}
