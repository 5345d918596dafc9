package com.belnotra.sysdk.utils

import java.security.MessageDigest

/**
 * MD5 of a string's UTF-8 bytes as 32 lower-case hex digits; md5 and getMD5 return the same value.
 */
object MD5Util {

    @JvmStatic
    fun md5(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            // "and 0xff" turns the signed byte into 0..255, so -1 prints as "ff". %02x pads 10 to
            // "0a", keeping 32 digits.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }

    @JvmStatic
    fun getMD5(s: String): String = md5(s)
}
