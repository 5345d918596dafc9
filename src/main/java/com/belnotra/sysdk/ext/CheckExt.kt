/*
 * Checks phone number, username and password input by length alone, showing a toast with the
 * reason and returning false when the text fails. Each check reports only the first failing case.
 */
package com.belnotra.sysdk.ext

import android.content.Context
import com.belnotra.sysdk.utils.ToastUtils

fun CharSequence.checkPhoneNumLegal(context: Context): Boolean {
    var result = true
    when {
        length == 0 -> {
            ToastUtils.showToast(context, "请输入手机号")
            result = false
        }

        // Any text of 11 or more characters passes, e.g. a 12-character string returns true.
        length != 0 && length < 11 -> {
            ToastUtils.showToast(context, "请输入正确的手机号")
            result = false
        }
    }
    return result
}

/**
 * The JVM name differs because this function and the extension would otherwise compile to the same
 * (CharSequence, Context) signature.
 */
@JvmName("checkPhoneNumLegalOf")
fun checkPhoneNumLegal(mobile: CharSequence, context: Context) = mobile.checkPhoneNumLegal(context)

fun CharSequence.checkUsernameLegal(context: Context): Boolean {
    var result = true
    when {
        length == 0 -> {
            ToastUtils.showToast(context, "请输入用户名")
            result = false
        }

        // Empty text is caught first, so this branch covers lengths 1 to 5, and length 6 passes.
        length < 6 -> {
            ToastUtils.showToast(context, "用户名长度不能小于6位")
            result = false
        }
    }
    return result
}

fun CharSequence.checkPwdLegal(context: Context): Boolean {
    var result = true
    when {
        length == 0 -> {
            ToastUtils.showToast(context, "请输入密码")
            result = false
        }

        length < 6 -> {
            ToastUtils.showToast(context, "密码长度不能小于6位")
            result = false
        }
    }
    return result
}
