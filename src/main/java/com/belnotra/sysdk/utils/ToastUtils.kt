/*
 * Shows short toasts, either at the default position or centred on the screen.
 */
package com.belnotra.sysdk.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

object ToastUtils {

    @JvmStatic
    fun showToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showCenterToast(context: Context, msg: String) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        // Gravity must be set before show; offsets of 0 keep the toast exactly centred.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
