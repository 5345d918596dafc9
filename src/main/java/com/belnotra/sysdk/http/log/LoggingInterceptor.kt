/*
 * An OkHttp interceptor whose settings are copied from the Builder when it is built and never
 * change afterwards. Each call produces two log messages. The first is written before the request
 * proceeds: the method and URL, plus headers and body at higher levels. The second is written
 * after the response arrives: the status, the final URL and the elapsed time. Both use the chosen
 * Log priority, each under its own tag.
 */
package com.belnotra.sysdk.http.log

import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Writes each request and response to android.util.Log at the chosen priority. The response
 * body is read through peekBody, so the caller still gets the whole body.
 */
class LoggingInterceptor private constructor(builder: Builder) : Interceptor {
    private val loggable = builder.isLoggable
    private val level = builder.logLevel
    private val priority = builder.logPriority
    private val requestTag = builder.requestTag
    private val responseTag = builder.responseTag

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // When logging is off or the level is NONE, the request passes straight through: nothing
        // is timed, copied or read.
        if (!loggable || level == Level.NONE) {
            return chain.proceed(request)
        }

        val req = StringBuilder()
        req.append(request.method()).append(' ').append(request.url())
        // Level is an enum, so >= compares declaration order; both HEADERS and BODY print headers,
        // and only BODY prints bodies.
        if (level >= Level.HEADERS && request.headers().size() > 0) {
            req.append('\n').append(request.headers())
        }
        val requestBody = request.body()
        if (level == Level.BODY && requestBody != null) {
            // writeTo copies the request body into a fresh Buffer, which is then read as UTF-8
            // text.
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            req.append('\n').append(buffer.readUtf8())
        }
        Log.println(priority, requestTag, req.toString())

        // Timing covers only chain.proceed, that is the rest of the chain and the network, not the
        // request logging above.
        val start = System.nanoTime()
        val response = chain.proceed(request)
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)

        val resp = StringBuilder()
        // The line reads, for example, "200 OK <url> (35ms)", using the URL of the request that
        // produced this response.
        resp.append(response.code()).append(' ').append(response.message())
            .append(' ').append(response.request().url()).append(" (").append(tookMs).append("ms)")
        if (level >= Level.HEADERS && response.headers().size() > 0) {
            resp.append('\n').append(response.headers())
        }
        if (level == Level.BODY && response.body() != null) {
            // peekBody buffers the whole body in memory and returns a copy, leaving the returned
            // response's body unread for the caller.
            resp.append('\n').append(response.peekBody(Long.MAX_VALUE).string())
        }
        Log.println(priority, responseTag, resp.toString())
        return response
    }

    /**
     * Defaults are logging off, BASIC, Log.INFO and the tag "LoggingI" for both messages, so
     * nothing is written until loggable(true) is set.
     */
    class Builder {
        internal var isLoggable = false
        internal var logLevel = Level.BASIC
        internal var logPriority = Log.INFO
        internal var requestTag = TAG
        internal var responseTag = TAG

        /** Whether anything is logged at all. */
        fun loggable(loggable: Boolean): Builder {
            this.isLoggable = loggable
            return this
        }

        fun setLevel(level: Level): Builder {
            this.logLevel = level
            return this
        }

        /** The android.util.Log priority, e.g. Log.INFO. */
        fun log(priority: Int): Builder {
            this.logPriority = priority
            return this
        }

        /**
         * Tag for the message written before the request proceeds; response sets the tag for the
         * message written after.
         */
        fun request(tag: String): Builder {
            this.requestTag = tag
            return this
        }

        fun response(tag: String): Builder {
            this.responseTag = tag
            return this
        }

        fun build(): LoggingInterceptor = LoggingInterceptor(this)
    }

    private companion object {
        const val TAG = "LoggingI"
    }
}
