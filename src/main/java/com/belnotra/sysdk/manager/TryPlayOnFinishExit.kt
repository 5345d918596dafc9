/*
 * Button handler for the trial-end dialog; it passes the dialog to TryPlayManager.exitGame to
 * report offline and exit.
 */
package com.belnotra.sysdk.manager

import android.widget.TextView
import com.belnotra.sysdk.widget.CommonDialog2

object TryPlayOnFinishExit : (TextView, CommonDialog2) -> Unit {
    override fun invoke(view: TextView, dialog: CommonDialog2) {
        TryPlayManager.exitGame(dialog)
    }
}
