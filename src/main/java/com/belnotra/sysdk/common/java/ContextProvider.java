/*
 * Keeps one Activity in a static field that other code reads after attachContext stores it.
 */
package com.belnotra.sysdk.common.java;

import android.annotation.SuppressLint;
import android.app.Activity;

public class ContextProvider {

    @SuppressLint("StaticFieldLeak")
    public static Activity context;

    public static void attachContext(Activity ctx) {
        context = ctx;
    }
}
