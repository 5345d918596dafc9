/*
 * Plain stand-in for the Walle channel reader (com.meituan.android.walle, not served by any
 * registry the build can reach). A small working replacement written from the APK Signing Block
 * format, with only what utils/ChannelUtils2 calls.
 */
package com.meituan.android.walle;

import java.util.Map;

/**
 * The channel written into an APK: the "channel" value and every other key of the block.
 */
public class ChannelInfo {

    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
