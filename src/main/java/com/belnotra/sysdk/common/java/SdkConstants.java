/*
 * Holds SDK-wide settings and derives the channel and the screen size on demand from the Activity
 * in ContextProvider, which must be attached first.
 */
package com.belnotra.sysdk.common.java;

import android.text.TextUtils;

import com.belnotra.sysdk.utils.ChannelUtils;
import com.belnotra.sysdk.utils.ScreenUtils;

public class SdkConstants {

    //sdk version
    public static final String SDK_VERSION = "8.2";
    public static final String SDK_VERSION_CODE = "9";
    //android android平台标识符
    public static final String SYSTEM = "1";

    public static String CLIENT_KEY;
    public static String APP_ID;

    public static String PAY_CENTER_URL = "";
    public static String PAY_QUERY_URL = "";

    public static int SCREEN_TYPE = 1;

    public static String sChannel = "";

    /**
     * The first non-empty channel is cached in sChannel; an empty result is looked up again on the
     * next call.
     */
    public static String getChannelId() {
        if (!TextUtils.isEmpty(sChannel)) {
            return sChannel;
        }
        sChannel = ChannelUtils.getChannel(ContextProvider.context);
        return sChannel;
    }

    /**
     * Returns the shorter screen side whatever the orientation, e.g. 2340 by 1080 gives 1080,
     * while getScreenHeight below returns the longer side, 2340.
     */
    public static int getScreenWidth() {
        int width = ScreenUtils.getScreenWidth(ContextProvider.context);
        int height = ScreenUtils.getScreenHeight(ContextProvider.context);
        return Math.min(width, height);
    }

    public static int getScreenHeight() {
        int width = ScreenUtils.getScreenWidth(ContextProvider.context);
        int height = ScreenUtils.getScreenHeight(ContextProvider.context);
        return Math.max(width, height);
    }
}
