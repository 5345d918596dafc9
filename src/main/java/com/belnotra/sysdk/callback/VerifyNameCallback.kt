/*
 * Set by BelnoTraGame.verifyName before the real-name dialog opens.
 */
package com.belnotra.sysdk.callback

interface VerifyNameCallback {
    fun onSuccess(realName: String, idCard: String)

    fun onFailed()
}
