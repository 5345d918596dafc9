package com.belnotra.sysdk.manager

import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * BaseDialogs whose view is currently created (added in onViewCreated, removed in onDestroyView).
 */
object DialogManager {

    private val mDialogs = mutableListOf<BaseDialog>()

    fun addBaseDialog(dialog: BaseDialog) {
        // Adding the same dialog twice keeps a single entry.
        if (!mDialogs.contains(dialog)) {
            mDialogs.add(dialog)
        }
    }

    fun removeBaseDialog(dialog: BaseDialog) {
        mDialogs.remove(dialog)
    }

    @JvmStatic
    fun dismissAll() {
        // Iterates a copy because a dismissed dialog may remove itself in onDestroyView during the
        // loop.
        for (dialog in mDialogs.toList()) {
            dialog.dismissAllowingStateLoss()
        }
        mDialogs.clear()
    }
}
