package com.belnotra.sysdk.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.util.Calendar

object FileUtils {

    /**
     * Creates dir (and its parents) and the empty file if they do not exist yet.
     */
    @JvmStatic
    fun createFile(dir: String, name: String): File {
        val folder = File(dir)
        if (!folder.exists()) {
            // If the folder cannot be made, createNewFile below throws IOException.
            folder.mkdirs()
        }
        val file = File(folder, name)
        if (!file.exists()) {
            // An existing file is returned as it is, not emptied.
            file.createNewFile()
        }
        return file
    }

    /**
     * Both times are epoch seconds, compared as calendar days in the default time zone.
     */
    @JvmStatic
    fun isSameDay(t1: Long, t2: Long): Boolean {
        // Seconds are turned into milliseconds. In UTC, 0 and 86399 fall on the same day and 86400
        // on the next. Other zones move that boundary.
        val c1 = Calendar.getInstance().apply { timeInMillis = t1 * 1000 }
        val c2 = Calendar.getInstance().apply { timeInMillis = t2 * 1000 }
        // Both year and day of year must match. The same day number in different years is a
        // different day.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * <external storage>/mwzs/screen_capture, created if missing.
     */
    @JvmStatic
    fun getScreenCapturePath(context: Context): String {
        val dir = File(Environment.getExternalStorageDirectory(), "mwzs/screen_capture")
        if (!dir.exists()) {
            // The path is returned even if mkdirs fails.
            dir.mkdirs()
        }
        return dir.path
    }
}
