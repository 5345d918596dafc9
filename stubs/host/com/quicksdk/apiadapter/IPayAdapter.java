/*
 * Plain stand-in for the QuickSDK host framework (not served by any registry): only the members
 * the mowanshouyou adapter calls, plus the setters through which the host (here the example and
 * the tests) fills them in.
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public interface IPayAdapter {
    void pay(Activity activity, String orderID, String extra, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);

    void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo);

    String getPayParams();
}
