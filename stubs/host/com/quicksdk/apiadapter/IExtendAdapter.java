/*
 * Plain stand-in for the QuickSDK host framework (not served by any registry): only the members
 * the mowanshouyou adapter calls, plus the setters through which the host (here the example and
 * the tests) fills them in.
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.BaseCallBack;

public interface IExtendAdapter {
    String callFunction(Activity activity, int funcType);

    boolean isFunctionSupported(int funcType);

    void callFunctionWithParams(Activity activity, int funcType, Object... params);

    void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callback, Object... params);
}
