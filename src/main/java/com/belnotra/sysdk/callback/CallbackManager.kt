/*
 * Keeps one shared set of nullable game callbacks. UserHelper reads loginCallback from here and
 * skips the call when none is set.
 */
package com.belnotra.sysdk.callback

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class CallbackManager {

    @JvmField var loginCallback: LoginCallback? = null
    @JvmField var switchAccountCallback: SwitchAccountCallback? = null
    @JvmField var payCallback: PayCallback? = null
    @JvmField var exitGameCallback: ExitGameCallback? = null
    @JvmField var verifyNameCallback: VerifyNameCallback? = null

    companion object {

        /**
         * Built on the first getInstance call, and only once even when calls run concurrently.
         */
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CallbackManager() }

        @JvmStatic
        fun getInstance(): CallbackManager = INSTANCE
    }
}
