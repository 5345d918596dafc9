/*
 * Error type returned by ThrowableHandler, with a code, a user-facing message and the raw
 * exception text; its predicates each test one fixed code.
 */
package com.belnotra.sysdk.http.exception

class ApiException : IllegalArgumentException {
    var code = ""
    var msg = ""
    var originalErrMsg = ""

    constructor(code: String = "", msg: String = "", originalErrMsg: String = "") {
        this.code = code
        this.msg = msg
        this.originalErrMsg = originalErrMsg
    }

    /**
     * 判断当前返回的错误信息是否需要实名认证
     */
    fun isNeedRealName() = code == "44"

    /**
     * True only for code "17"; like the other checks, it is false for the default empty code.
     */
    fun isTokenOutDate() = code == "17"

    /**
     * 判断是否为网游未开服
     */
    fun isNotYetOpenService() = code == "30"

    /**
     * 判断是否小号登录网游被拦截
     */
    fun isSmallLoginNotRealNameOver1h() = code == "55"

    /**
     * 判断是否未成年人不能登录
     */
    fun isUnderAgeCantLogin() = code == "66"
}
