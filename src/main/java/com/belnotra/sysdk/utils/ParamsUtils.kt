package com.belnotra.sysdk.utils

import com.belnotra.sysdk.common.java.SdkConstants

object ParamsUtils {

    /**
     * Sign for a request that has none: the parameters sorted by key, joined as
     * "k1=v1&k2=v2...", followed directly by the client key, then MD5.
     */
    @JvmStatic
    fun getSign(map: MutableMap<String, String>): String {
        val sb = StringBuilder()
        // Sorting makes the sign independent of the map's order: {b=2, a=1} gives "a=1&b=2" plus
        // the key.
        for (key in map.keys.sorted()) {
            if (sb.isNotEmpty()) {
                sb.append("&")
            }
            // Values go in raw, without URL encoding.
            sb.append(key).append("=").append(map[key])
        }
        sb.append(SdkConstants.CLIENT_KEY)
        return MD5Util.md5(sb.toString())
    }
}
