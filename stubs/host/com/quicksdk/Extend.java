/*
 * Plain stand-in for the QuickSDK host framework (not served by any registry): only the members
 * the mowanshouyou adapter calls, plus the setters through which the host (here the example and
 * the tests) fills them in.
 */
package com.quicksdk;

import android.app.Activity;

public class Extend {

    private static final Extend INSTANCE = new Extend();

    private Extend() {
    }

    public static Extend getInstance() {
        return INSTANCE;
    }

    /**
     * No plugins exist in the stand-in: does nothing and returns null.
     */
    public Object callPlugin(Activity activity, int pluginType, Object... params) {
        return null;
    }
}
