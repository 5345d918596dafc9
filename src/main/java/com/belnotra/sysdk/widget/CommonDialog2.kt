package com.belnotra.sysdk.widget

import android.os.Bundle
import android.widget.TextView

import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * Prompt with a title, a plain-text message and two buttons whose texts and actions the caller sets.
 * A button with no listener just closes the dialog; back does not.
 */
class CommonDialog2 : BaseDialog() {

    var confirmListener: ((TextView, CommonDialog2) -> Unit)? = null

    var cancelListener: ((TextView, CommonDialog2) -> Unit)? = null

    companion object {
        private const val KEY_TITLE = "key_title"
        private const val KEY_MSG = "key_msg"
        private const val KEY_CANCEL_TEXT = "key_cancel_text"
        private const val KEY_CONFIRM_TEXT = "key_confirm_text"

        @JvmStatic
        fun newInstance(title: String, msg: String, cancelText: String, confirmText: String): CommonDialog2 {
            val dialog = CommonDialog2()
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            args.putString(KEY_MSG, msg)
            args.putString(KEY_CANCEL_TEXT, cancelText)
            args.putString(KEY_CONFIRM_TEXT, confirmText)
            dialog.arguments = args
            return dialog
        }
    }

    override fun getLayoutName(): String = "mw_common_dialog"

    override fun initView() {
        findView<TextView>("mw_tv_title").text = arguments?.getString(KEY_TITLE)
        // Plain text here, unlike CommonDialog, so markup in msg shows literally.
        findView<TextView>("mw_tv_content").text = arguments?.getString(KEY_MSG)
        findView<TextView>("mw_tv_cancel").text = arguments?.getString(KEY_CANCEL_TEXT)
        findView<TextView>("mw_tv_confirm").text = arguments?.getString(KEY_CONFIRM_TEXT)
    }

    override fun initListener() {
        val tvConfirm = findView<TextView>("mw_tv_confirm")
        val tvCancel = findView<TextView>("mw_tv_cancel")
        setClickListener("mw_tv_confirm") {
            // invoke returns Unit, so the dismiss only runs when the listener is null. A listener
            // must dismiss the dialog itself.
            confirmListener?.invoke(tvConfirm, this@CommonDialog2) ?: dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_cancel") {
            // The cancel button follows the same rule as confirm.
            cancelListener?.invoke(tvCancel, this@CommonDialog2) ?: dismissAllowingStateLoss()
        }
    }

    override fun initData() {
    }

    /**
     * Back does not close it: one of the two buttons must be chosen (the trial-play end prompt
     * uses this dialog, and must not be closed without exiting or verifying).
     */
    override fun getCancelAble(): Boolean = false
}
