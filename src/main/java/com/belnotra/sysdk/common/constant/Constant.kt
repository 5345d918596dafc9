/*
 * Shared login flags, SMS verification type codes and two package names. The SMS codes are
 * distinct integers from 1 to 5.
 */
package com.belnotra.sysdk.common.constant

import kotlin.jvm.JvmField

object Constant {

    @JvmField var IS_AUTO_LOGIN = true

    @JvmField var HAS_SET_PWD = true

    const val SMS_TYPE_REGISTER = 1

    const val SMS_TYPE_UNBIND = 3

    const val SMS_TYPE_LOGIN = 5

    const val SMS_TYPE_BIND_MOBILE = 2

    const val SMS_TYPE_RECOVER_PWD = 4

    const val MWSY_PACKAGE_NAME = "com.shanling.mwgame"

    const val MWZS_PACKAGE_NAME = "com.shanling.mwzs"

}
