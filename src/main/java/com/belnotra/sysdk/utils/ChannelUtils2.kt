/*
 * Reads a channel string from an APK file, first through the Walle ChannelReader extra info and,
 * when that yields nothing, from a fixed-layout block at the end of the file. The fallback checks
 * a four-byte marker and reads a one-byte length. It then pulls that many bytes from before the
 * length byte, converts them to hex and back to UTF-8 text, and takes the channel from the text's
 * underscore-separated fields. Failures are swallowed, so callers only ever see a string or null.
 */
package com.belnotra.sysdk.utils

import com.meituan.android.walle.ChannelReader
import java.io.File
import java.io.RandomAccessFile
import java.nio.charset.Charset
import kotlin.jvm.JvmStatic

object ChannelUtils2 {
    const val TAG: String = "ChannelUtils2"

    /**
     * Any exception while reading the APK or casting the value yields null; a non-String value
     * stored under that key fails the cast and also gives null.
     */
    private fun getChannelByMeituan(path: String): String? {
        var channel: String? = null
        try {
            val apkFile = File(path)
            val channelInfo = ChannelReader.get(apkFile)
            channel = channelInfo.extraInfo["umeng_channel"] as String?

        } catch (e: Exception) {
        }
        return channel


    }


    /**
     * 获取渠道
     */
    @JvmStatic
    fun getChannel(path: String): String? {
        var channel: String? = getChannelByMeituan(path)
        if (channel == null || channel.isEmpty()) {
            // An empty result is reset to null, so the method returns null when neither source
            // yields a channel.
            channel = null
            try {
                val hexStr = StringBuilder()
                val rf = RandomAccessFile(File(path), "r")
                // 读取文件末尾倒数第26字节起的4字节标记
                rf.seek(rf.length() - 26)
                val markerBytes = ByteArray(4)
                rf.read(markerBytes, 0, markerBytes.size)
                for (b in markerBytes) {
                    // %02x on a byte gives two lowercase hex digits even for negative values, for
                    // example -1 formats as ff.
                    hexStr.append(String.format("%02x", b))
                }
                // 标记为 66666666 时才读取其后的渠道数据
                if (hexStr.toString() == "66666666") {
                    // 1字节的长度值
                    rf.seek(rf.length() - 30)
                    val lengthBytes = ByteArray(1)
                    rf.read(lengthBytes, 0, lengthBytes.size)
                    hexStr.clear()
                    for (b in lengthBytes) {
                        hexStr.append(String.format("%02x", b))
                    }
                    // The single length byte is read as an unsigned hex value. For example, byte
                    // 0x14 gives 20, dataLength = 10, and data is read from length-30-10.
                    val charLen = hexStr.toString().toInt(16)
                    // 变长数据的长度
                    val dataLength = charLen / 2
                    // 跳至变长数据起始处
                    rf.seek(rf.length() - 22 - 8 - dataLength)
                    // The data region ends exactly where the length byte sits, 30 bytes from the
                    // end of the file.
                    val dataBytes = ByteArray(dataLength)
                    rf.read(dataBytes, 0, dataBytes.size)
                    hexStr.clear()
                    for (b in dataBytes) {
                        hexStr.append(String.format("%02x", b))
                    }
                    val value =
                        hexStringToString(hexStr.removeRange(hexStr.length - 2, hexStr.length).toString())
                    channel = getSDKChannelName(value)
                }
                rf.close()

            } catch (e: Exception) {
            }
        }
        return channel
    }


    /**
     * Splits on underscores and needs at least three fields; the channel is the second field up to
     * its first hyphen. For "a_b-c_d" the fields are a, b-c and d, so the result is b; fewer
     * fields or an empty second field give "1".
     */
    private fun getSDKChannelName(result: String?): String? {
        val parts = result?.split("_")
        var channel = "1"
        if (parts!!.size > 2) {
            val secondPart = parts[1]
            if (secondPart.isNotEmpty()) {
                val secondPartPieces = secondPart.split("-")
                channel = secondPartPieces[0]
            }
        }
        return channel
    }

    /**
     * Turns pairs of hex digits into bytes and decodes them as UTF-8, so "4142" becomes "AB".
     * Spaces are stripped first, an odd trailing digit is ignored by the length / 2 sizing, and a
     * pair that fails to parse leaves its byte at 0.
     */
    private fun hexStringToString(s: String?): String? {
        if (s == null || s == "") {
            return null
        }
        var s = s.replace(" ", "")
        val baKeyword = ByteArray(s.length / 2)
        for (i in baKeyword.indices) {
            try {
                baKeyword[i] =
                    (0xff and Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16)).toByte()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            s = String(baKeyword, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return s
    }



}
