/*
 * Button handler for the trial-end dialog that closes it and opens the real-name dialog on the
 * provider's context, with from = 2 and showLater = false.
 */
package com.belnotra.sysdk.manager

import android.widget.TextView
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.widget.CommonDialog2

object TryPlayOnFinishRealName : (TextView, CommonDialog2) -> Unit {
    override fun invoke(view: TextView, dialog: CommonDialog2) {
        // Closed first so the trial-end dialog is not left beneath the real-name dialog.
        dialog.dismissAllowingStateLoss()
        DialogUtils.showRealNameDialog(
            ContextProvider.context,
            from = 2,
            showLater = false
        )
    }
}
