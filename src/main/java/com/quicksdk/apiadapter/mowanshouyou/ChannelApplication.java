package com.quicksdk.apiadapter.mowanshouyou;

import android.app.Application;

/**
 *
 * 如果是游戏自己自定义的Application,直接就在此类上增加,
 * 不要在多个application中自定义.
 *
 */


public class ChannelApplication extends Application {

}
