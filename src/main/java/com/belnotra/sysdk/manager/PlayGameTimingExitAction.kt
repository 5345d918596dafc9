/*
 * Click handler for the play-time anti-addiction dialog; it passes the dialog to
 * PlayGameTimingManager.exitGame, which reports offline and then exits.
 */
package com.belnotra.sysdk.manager

import android.widget.TextView
import com.belnotra.sysdk.ui.real_name.CommonAntiAddictionDialog

object PlayGameTimingExitAction : (TextView, CommonAntiAddictionDialog) -> Unit {
    override fun invoke(view: TextView, dialog: CommonAntiAddictionDialog) {
        PlayGameTimingManager.exitGame(dialog)
    }
}
