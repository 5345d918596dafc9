package com.belnotra.sysdk.utils

import android.app.Activity

object AppTool {

    /**
     * The SDK cannot read the IMEI, so the device is identified by ANDROID_ID ("00000000" when
     * that is unavailable).
     */
    @JvmStatic
    fun getDeviceId(activity: Activity): String = DeviceConstant.getAndroidId(activity)
}
