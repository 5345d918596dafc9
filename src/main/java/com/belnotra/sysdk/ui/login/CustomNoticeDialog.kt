/*
 * Displays HTML text in the shared notice layout. The text is passed in through newInstance, which
 * stores it in the fragment arguments. The back key and the dismiss button both report a cancelled
 * login to the registered login callback, if one is set.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.ui.base.BaseDialog

class CustomNoticeDialog : BaseDialog() {

    companion object {

        private const val KEY_CONTENT = "key_content"
        /**
         * Keeping the content in arguments rather than a field lets the fragment get it back when
         * it is recreated.
         */
        fun newInstance(content: String) = CustomNoticeDialog().apply {
            arguments = Bundle().apply {
                putString(KEY_CONTENT, content)
            }
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        if (CallbackManager.getInstance().loginCallback != null) {
            CallbackManager.getInstance().loginCallback?.onLoginCancel()
        }
    }

    override fun getLayoutName(): String = "mw_custom_notice"

    override fun initView() {
        // The content is parsed as HTML, so markup such as <br> is rendered rather than shown
        // literally.
        findView<TextView>("mw_tv_content").text =
            Html.fromHtml(getArguments()?.getString(KEY_CONTENT))
        // This listener is registered in initView, not initListener. dismiss runs before the
        // cancel is reported.
        setClickListener("mw_tv_dismiss") {
            dismiss()
            if (CallbackManager.getInstance().loginCallback != null) {
                CallbackManager.getInstance().loginCallback?.onLoginCancel()
            }
        }
    }

    override fun initListener() {
    }

    override fun initData() {
    }
}
