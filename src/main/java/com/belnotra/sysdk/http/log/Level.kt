package com.belnotra.sysdk.http.log

/**
 * How much LoggingInterceptor writes for each call.
 */
enum class Level {
    /** Nothing. */
    NONE,
    /** Request line and response status line. */
    BASIC,
    /** As BASIC, plus the headers. */
    HEADERS,
    /** As HEADERS, plus the request and response bodies. */
    BODY
}
