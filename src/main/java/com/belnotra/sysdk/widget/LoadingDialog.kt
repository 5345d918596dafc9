package com.belnotra.sysdk.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window

import com.belnotra.sysdk.utils.ResourceUtils

/**
 * Small modal progress box shown while a request runs; the caller dismisses it when the request
 * completes, so back and outside touches do not close it.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    init {
        // This must come before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ResourceUtils.getLayoutId(context, "mw_dialog_loading"))
        // Transparent, so only the layout's box shows, not the default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
