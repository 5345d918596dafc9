/*
 * Builds a prompt whose texts and flags live in the fragment arguments. They are read when the
 * views are set up and when the base class asks whether back may cancel. The confirm listener is a
 * plain field outside the arguments, so any new instance starts without one and confirm then only
 * closes. Cancel always just dismisses.
 */
package com.belnotra.sysdk.widget

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView

import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * Prompt with a title, an HTML message, an optional cancel button and a confirm button. Confirm
 * runs confirmListener (which decides whether to close); with no listener it just closes.
 */
class CommonDialog : BaseDialog() {

    @JvmField
    var confirmListener: ((TextView, CommonDialog) -> Unit)? = null

    companion object {
        private const val KEY_TITLE = "key_title"
        private const val KEY_MSG = "key_msg"
        private const val KEY_CANCEL_VISIBLE = "key_cancel_visible"
        private const val KEY_CANCELABLE = "key_cancelable"
        private const val KEY_CONFIRM_TEXT = "key_confirm_text"

        /**
         * @param cancelVisible whether the cancel button shows
         * @param cancelable whether back closes the dialog
         */
        @JvmStatic
        fun newInstance(
            title: String,
            msg: String,
            cancelVisible: Boolean = true,
            cancelable: Boolean = true,
            confirmText: String = "确定"
        ): CommonDialog {
            val dialog = CommonDialog()
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            args.putString(KEY_MSG, msg)
            args.putBoolean(KEY_CANCEL_VISIBLE, cancelVisible)
            args.putBoolean(KEY_CANCELABLE, cancelable)
            args.putString(KEY_CONFIRM_TEXT, confirmText)
            dialog.arguments = args
            return dialog
        }
    }

    fun setConfirmListener(confirmListener: (TextView, CommonDialog) -> Unit) {
        this.confirmListener = confirmListener
    }

    override fun getLayoutName(): String = "mw_common_dialog"

    override fun initView() {
        findView<TextView>("mw_tv_title").text = arguments?.getString(KEY_TITLE)
        // Html.fromHtml parses the message, so a plain message containing < or & is read as
        // markup. A missing message gives empty text.
        findView<TextView>("mw_tv_content").text = Html.fromHtml(arguments?.getString(KEY_MSG) ?: "")
        findView<TextView>("mw_tv_confirm").text = arguments?.getString(KEY_CONFIRM_TEXT)
        // Missing values count as visible: getBoolean defaults to true, and a null arguments
        // bundle yields null, which is not equal to false.
        findView<TextView>("mw_tv_cancel").visibility =
            if (arguments?.getBoolean(KEY_CANCEL_VISIBLE, true) != false) View.VISIBLE else View.GONE
    }

    override fun initListener() {
        val tvConfirm = findView<TextView>("mw_tv_confirm")
        setClickListener("mw_tv_confirm") {
            // invoke returns Unit, not null, so the elvis branch dismisses only when
            // confirmListener is null. When a listener is set, it must close the dialog itself.
            confirmListener?.invoke(tvConfirm, this@CommonDialog) ?: dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_cancel") {
            dismissAllowingStateLoss()
        }
    }

    override fun initData() {
    }

    /**
     * Uses the same default as the cancel button: true unless the argument is explicitly false.
     */
    override fun getCancelAble(): Boolean = arguments?.getBoolean(KEY_CANCELABLE, true) != false
}
