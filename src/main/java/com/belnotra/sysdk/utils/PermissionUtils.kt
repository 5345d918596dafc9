package com.belnotra.sysdk.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object PermissionUtils {

    /**
     * Below API 23 the permission is granted at install time, so this is always true there.
     */
    @JvmStatic
    fun hasReadStoragePermission(context: Context): Boolean {
        // checkSelfPermission only exists from API 23, so older versions return here before
        // calling it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
    }
}
