/*
 * Process-wide flags and response codes. UserHelper reads VISITOR_MODEL and UNDER_AGE_MODEL after
 * a sub-account login to choose which timers to start.
 */
package com.belnotra.sysdk.common

import com.belnotra.sysdk.entity.InitEntity
import kotlin.jvm.JvmField

object Config {

    const val APP_CODE_HTTP_RESPONSE_SUCCESS = "200"

    const val CODE_HTTP_RESPONSE_SUCCESS = "1"

    @JvmField var DEBUG = false

    var initEntity: InitEntity? = null

    @JvmField var LOG_ENABLE = true

    // 默认是h5支付模式
    @JvmField var PAY_MODE_H5 = true

    // 是否强制实名
    var FORCE_REAL_NAME = false

    // 是否游客模式
    var VISITOR_MODEL = false

    // 是否未成年人保护模式
    var UNDER_AGE_MODEL = false

    var IS_TO_MWSY = true
}
