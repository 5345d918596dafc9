/*
 * Builds a titled message dialog from the arguments that newInstance stores, showing the message
 * as HTML or as plain text. Callers may attach a confirm callback that replaces the default
 * dismiss, and a dismiss callback that runs from onDismiss. A second link opens the anti-addiction
 * notice dialog on top of this one.
 */
package com.belnotra.sysdk.ui.real_name

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.widget.TextView

import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils

class CommonAntiAddictionDialog : BaseDialog() {
    private val styleName = "mw_style_dialog_custom"
    /**
     * This is optional. Once it is set, confirm no longer dismisses the dialog, so the callback
     * receives the dialog in order to close it itself.
     */
    private var mConfirmListener: ((v: TextView, dialog: CommonAntiAddictionDialog) -> Unit)? = null
    private var mDismissListener: (() -> Unit)? = null

    companion object {
        const val TYPE_PLAY_GAME_TIMING = 1

        @JvmStatic
        fun newInstance(title: String, msg: String, showRich: Boolean): CommonAntiAddictionDialog {
            val fragment = CommonAntiAddictionDialog()
            val args = Bundle()
            args.putString("key_msg", msg)
            args.putString("key_title", title)
            args.putBoolean("key_show_rich", showRich)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initData() {

    }

    override fun getStyleName(): String {
        return styleName
    }

    override fun getLayoutName(): String {
        return "mw_custom_anti_addiction"
    }

    override fun initView() {
        val tvTitle = findView<TextView>("mw_tv_title")
        tvTitle.text = arguments?.getString("key_title")

        val tvContent = findView<TextView>("mw_tv_content")
        // The message is shown as rich text when the key is absent, but as plain text when there
        // are no arguments at all.
        val isShowRich = arguments?.getBoolean("key_show_rich", true) ?: false
        val msg = arguments?.getString("key_msg")
        val content = if (isShowRich) {
            Html.fromHtml(msg)
        } else {
            msg
        }
        tvContent.text = content
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") {
            // invoke returns Unit, which is never null, so the elvis dismiss runs only when no
            // confirm listener is set.
            mConfirmListener?.invoke(it as TextView, this)
                ?: dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_to_anti_addiction_notice") {
            DialogUtils.showAntiAddictionNoticeDialog(mActivity)
        }
    }

    fun setConfirmListener(confirmListener: (v: TextView, dialog: CommonAntiAddictionDialog) -> Unit) {
        mConfirmListener = confirmListener
    }

    fun setDismissListener(l: () -> Unit) {
        mDismissListener = l
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // This runs after the base dismissal handling.
        mDismissListener?.invoke()
    }
}
