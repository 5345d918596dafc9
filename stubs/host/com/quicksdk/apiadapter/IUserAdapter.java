/*
 * Plain stand-in for the QuickSDK host framework (not served by any registry): only the members
 * the mowanshouyou adapter calls, plus the setters through which the host (here the example and
 * the tests) fills them in.
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public interface IUserAdapter {
    void login(Activity activity);

    void logout(Activity activity);

    void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreate);

    UserInfo getUserInfo(Activity activity);
}
