/*
 * Plain stand-in for the QuickSDK host framework (not served by any registry): only the members
 * the mowanshouyou adapter calls, plus the setters through which the host (here the example and
 * the tests) fills them in.
 */
package com.quicksdk.apiadapter;

public interface IAdapterFactory {
    IActivityAdapter adtActivity();

    IExtendAdapter adtExtend();

    IPayAdapter adtPay();

    ISdkAdapter adtSdk();

    IUserAdapter adtUser();
}
