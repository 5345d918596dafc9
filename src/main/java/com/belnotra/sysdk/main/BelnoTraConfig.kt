/*
 * Immutable init settings that only the Builder can create. BelnoTraGame.init copies them into
 * SdkConstants and Config.
 */
package com.belnotra.sysdk.main

import kotlin.jvm.JvmStatic

/**
 * 初始化配置，由 create() 得到的 Builder 生成
 */
class BelnoTraConfig private constructor(
    val appId: String?,
    val clientKey: String?,
    val logEnable: Boolean,
    val screenType: Int
) {

    /**
     * With no setter called, build gives null ids, logging off and screen type 1.
     */
    class Builder {
        private var appId: String? = null
        private var clientKey: String? = null
        private var logEnable = false
        // 1 横屏，2 竖屏
        private var screenType = 1

        /**
         * Each setter returns the same Builder through apply, so calls can be chained before
         * build.
         */
        fun setAppId(appId: String?) = apply { this.appId = appId }

        fun setClientKey(clientKey: String?) = apply { this.clientKey = clientKey }

        fun setLogEnable(logEnable: Boolean) = apply { this.logEnable = logEnable }

        fun setScreenType(screenType: Int) = apply { this.screenType = screenType }

        fun build() = BelnoTraConfig(appId, clientKey, logEnable, screenType)
    }

    companion object {
        @JvmStatic
        fun create() = Builder()
    }
}
