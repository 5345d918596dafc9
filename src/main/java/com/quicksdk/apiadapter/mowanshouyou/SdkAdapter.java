/*
 * Starts the channel SDK, runs its exit flow, and relays both outcomes to QuickSDK's init and exit
 * notifiers. init builds a channel config from the QuickSDK app config (app id, client key,
 * orientation) and calls the channel init with a callback that leads to initSuccessed or
 * initFailed; exit registers an exit callback and then opens the channel's exit flow. Each
 * notifier is checked for null first, so with no listener the result is only logged. Throwable
 * variants also dump the stack trace through printThrowableInfo, which PayAdapter shares.
 */
package com.quicksdk.apiadapter.mowanshouyou;

import android.app.Activity;
import android.util.Log;

import com.belnotra.sysdk.callback.ExitGameCallback;
import com.belnotra.sysdk.http.callback.InitCallback;
import com.belnotra.sysdk.main.BelnoTraConfig;
import com.belnotra.sysdk.main.BelnoTraGame;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter {
    /**
     * Static copy of ActivityAdapter.tag taken when this class is loaded; static because
     * printThrowableInfo is static and logs under it.
     */
    private static String tag = ActivityAdapter.tag;
    /**
     * Private and never assigned after its initialiser, so isShowExitDialog always answers true.
     */
    private boolean channelHasExitDialog = true;

    public void init(final Activity activity){
        //步骤1: 根据游戏需求,是否需要在应用初始化的时候初始化渠道SDK
        Log.d(tag, "init");

        try {

            String screenOrientation = AppConfig.getInstance().getConfigValue("screenOrientation");

            // "landscape" selects 1 and any other value keeps 2; a null config value would throw
            // on equals and end in the catch as an init failure.
            int screenType = 2;

            if(screenOrientation.equals("landscape")){
                screenType = 1;
            }

            BelnoTraConfig belnoTraConfig = BelnoTraConfig.create().
                    setAppId(AppConfig.getInstance().getConfigValue("app_id")).
                    setClientKey(AppConfig.getInstance().getConfigValue("client_key")).
                    setLogEnable(false).//设置是否开启log
                    setScreenType(screenType).build();

            BelnoTraGame.init(activity, belnoTraConfig, new InitCallback() {
                @Override
                public void onSuccess() {
                    initSuccessed();
                }

                @Override
                public void onFailed(String msg) {
                    initFailed(msg);
                }
            });

        } catch (final Exception e) {
            ExCollector.reportError(e, ExNode.INIT);
            initFailed(e);
        }
    }

    public void exit(final Activity activity){
        Log.d(tag, "exit");

        try {
            // The callback is registered before exitGame so it is in place when the channel's exit
            // flow finishes; only success comes back this way, while failure here means an
            // exception.
            BelnoTraGame.registerExitGameCallback(new ExitGameCallback() {
                @Override
                public void onExitGame() {
                    exitSuccessed();
                }
            });

            BelnoTraGame.exitGame(activity);
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.EXIT);
            exitFailed(e);
        }
    }

    public boolean isShowExitDialog(){
        return channelHasExitDialog;
    }

    public String getSdkSubVersion(){
        // Fixed version strings reported for this adapter and for the channel SDK.
        return "5";
    }

    public String getChannelSdkVersion(){
        return "8.2";
    }

    public void checkUpdate(Activity activity){

    }


    public  void initSuccessed(){
        Log.d(tag, "init successed");
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    public  void initFailed(Throwable thr){
        Log.e(tag, "init failed");
        printThrowableInfo(thr);
        if (QuickSDK.getInstance().getInitNotifier() != null){
            // thr.getMessage() is passed on as it is, whereas the String variants turn a null
            // message into "".
            QuickSDK.getInstance().getInitNotifier().onFailed(thr.getMessage(), "");
        }
    }

    public void initFailed(String content){
        Log.e(tag, "init failed:" + content);
        if (QuickSDK.getInstance().getInitNotifier() != null){
            QuickSDK.getInstance().getInitNotifier().onFailed(content == null ? "" : content, "");
        }
    }

    public void exitSuccessed(){
        Log.d(tag, "exit successed");
        if (QuickSDK.getInstance().getExitNotifier() != null){
            QuickSDK.getInstance().getExitNotifier().onSuccess();
        }
    }

    public void exitFailed(Throwable thr){
        Log.e(tag, "exit failed");
        printThrowableInfo(thr);
        if (QuickSDK.getInstance().getExitNotifier() != null){
            QuickSDK.getInstance().getExitNotifier().onFailed(thr.getMessage(), "");
        }
    }

    public void exitFailed(String content){
        Log.e(tag, "exit failed :" + content);
        if (QuickSDK.getInstance().getExitNotifier() != null){
            QuickSDK.getInstance().getExitNotifier().onFailed(content == null ? "" : content, "");
        }
    }

    public static void printThrowableInfo(Throwable thr){
        Log.e(tag, "====printThrowableInfo begin====");
        // Printing into a StringWriter lets the whole trace go out as one log entry between the
        // begin and end markers.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        thr.printStackTrace(pw);
        Log.e(tag, sw.toString());
        Log.e(tag, "====printThrowableInfo end====");
    }

    public static SdkAdapter getInstance(){
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder{
        private static SdkAdapter adapter = new SdkAdapter();
    }
}
