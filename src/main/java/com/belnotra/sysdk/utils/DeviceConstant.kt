/*
 * Exposes device identifiers and build details, each read fresh on every access, with fixed
 * fallback strings where a source can be missing.
 */
package com.belnotra.sysdk.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface

object DeviceConstant {

    /**
     * 获取机器码 MATHINE_CODE
     *
     * @return
     */
    @JvmStatic
    val mathine_code: String
        get() {
            var machineCode = SdkRepositoryInterface.getInstance().machineCode
            // Both null and empty machine codes from the repository are replaced by the fixed
            // fallback.
            if (TextUtils.isEmpty(machineCode)) {
                machineCode = "00000000"
            }
            return machineCode
        }

    fun getAndroidId(context: Context): String {
        var androidId =
            Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // Only null triggers the fallback here; an empty string is returned unchanged.
        if (androidId == null) {
            androidId = "00000000"
        }
        return androidId
    }

    @JvmStatic
    val MODEL: String
        get() = Build.MODEL

    @JvmStatic
    val SDK_VERSION: String
        get() = Build.VERSION.RELEASE

    @JvmStatic
    val MAKER: String
        get() = Build.MANUFACTURER
}
