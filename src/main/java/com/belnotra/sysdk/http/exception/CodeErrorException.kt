/*
 * Holds a server error code and message for ThrowableHandler to copy.
 */
package com.belnotra.sysdk.http.exception

class CodeErrorException(val code: String, val msg: String) : IllegalArgumentException()
