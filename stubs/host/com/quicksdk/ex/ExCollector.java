/*
 * Plain stand-in for the QuickSDK host framework (not served by any registry): only the members
 * the mowanshouyou adapter calls, plus the setters through which the host (here the example and
 * the tests) fills them in.
 */
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {

    private static final String TAG = "ExCollector";

    public static void reportError(Exception e, ExNode node) {
        Log.e(TAG, "error at " + node, e);
    }
}
