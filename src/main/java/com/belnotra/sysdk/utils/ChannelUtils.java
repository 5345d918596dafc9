/*
 * Derives two string values, an "ext" and a channel, from the installed APK whose path is the
 * context's ApplicationInfo.sourceDir. Each first asks ChannelUtils2.getChannel for a value. When
 * that is empty, it falls back to the name of the first APK entry containing
 * "META-INF/gpextension_", found by getExtensionEntryName, and cuts a piece out of that name's
 * last path segment. getChannel also reads and fills the channel held by SdkRepositoryInterface,
 * so once a non-empty value is stored, later calls return it. Missing data or a caught exception
 * ends in "1".
 */
package com.belnotra.sysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.Nullable;

public class ChannelUtils {

    /**
     * A null context returns "1" without reading the APK. Otherwise the result is the
     * ChannelUtils2 value when non-empty, else the second "_" field of the entry's file name:
     * "META-INF/gpextension_abc_xyz" gives "gpextension_abc_xyz", then "abc".
     */
    public static String getExt(@Nullable Context context) {
        String ext = "1";
        if (context != null) {
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            ext = ChannelUtils2.getChannel(sourceDir);
            if (TextUtils.isEmpty(ext)) {
                try {
                    String name = getExtensionEntryName(sourceDir);
                    Logger.e("getExt:name:" + name);
                    String[] pathParts = name.split("/");
                    String text = pathParts[pathParts.length - 1];
                    Logger.e("getExt:text:" + text);
                    String[] split = text.split("_");
                    // When no entry matched, the name is "1", which splits into a single field, so
                    // this test fails and "1" is returned.
                    if (split.length >= 2) {
                        ext = split[1];
                        Logger.e("getExt:b:" + ext);
                    } else {
                        ext = "1";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ext = "1";
                }
            }
        }
        return ext;
    }

    /**
     * The stored channel wins. Only when it is empty is the APK read, and whatever is found there
     * is saved back through setChannel, including the "1" from an unmatched scan.
     */
    public static String getChannel(@Nullable Context context) {
        String channel = "1";
        if (context != null) {
            channel = SdkRepositoryInterface.getInstance().getChannel();
            if (TextUtils.isEmpty(channel)) {
                ApplicationInfo appinfo = context.getApplicationInfo();
                String sourceDir = appinfo.sourceDir;
                String apkChannel = ChannelUtils2.getChannel(sourceDir);
                if (!TextUtils.isEmpty(apkChannel)) {
                    channel = apkChannel;
                    SdkRepositoryInterface.getInstance().setChannel(channel);
                } else {
                    try {
                        String name = getExtensionEntryName(sourceDir);
                        Logger.e("name:" + name);
                        String[] pathParts = name.split("/");
                        String text = pathParts[pathParts.length - 1];
                        Logger.e("text:" + text);
                        // Takes the last "_" field and keeps the part before its first "-":
                        // "gpextension_7_1001-x" gives "1001-x", then "1001". An unmatched scan
                        // name "1" yields "1".
                        String[] split = text.split("_");
                        String s = split[split.length - 1];
                        Logger.e("b:" + s);
                        String[] suffixParts = s.split("-");
                        channel = suffixParts[0];
                        SdkRepositoryInterface.getInstance().setChannel(channel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        channel = "1";
                    }
                }
            }
        }
        return channel;
    }


    /**
     * Walks the archive entries in order and returns the first name containing the marker. It
     * returns "1" when none matches or the file can't be opened as a zip, and the ZipFile is
     * closed in finally either way.
     */
    public static String getExtensionEntryName(String apkPath) {
        String name = "1";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String fileName = entry.getName();
                // Scanning stops at the first entry whose name contains "../". A marker entry
                // listed after it is therefore not reported, and "1" is returned unless a match
                // came earlier.
                if (fileName.contains("../")) {
                    // 发现漏洞利用
                    break;
                }
                String flag = "META-INF/gpextension_";
                if (fileName.contains(flag)) {
                    name = fileName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipFile != null)
                    zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return name;
    }


    /**
     * Does the same marker search by streaming the file through ZipInputStream instead of
     * random-access ZipFile, and passes IOException to the caller rather than catching it.
     */
    private static String getFileName(String apkPath) throws IOException {
        String name = "1";
        InputStream inputStream = new BufferedInputStream(new FileInputStream(apkPath));
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry = null;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            String fileName = zipEntry.getName();
            String flag = "META-INF/gpextension_";
            if (fileName.contains(flag)) {
                name = fileName;
                break;
            }
        }
        inputStream.close();
        zipInputStream.closeEntry();
        return name;
    }


}
