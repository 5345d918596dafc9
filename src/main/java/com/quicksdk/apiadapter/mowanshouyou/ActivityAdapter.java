/*
 * Lifecycle hooks the QuickSDK framework calls for this channel, held as one lazily created
 * instance. onApplicationInit must run first: it stores the application Context that getResId
 * needs and builds the log tag from the configured channel name. Most hooks only log; onDestroy
 * also passes the activity to the channel SDK's onDestroyed and drops the stored Context.
 */
package com.quicksdk.apiadapter.mowanshouyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belnotra.sysdk.main.BelnoTraGame;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;

public class ActivityAdapter implements IActivityAdapter{
    private static Context mContext;
    /**
     * Other adapters copy this value into their own fields when they are created, so they log
     * under whatever tag it held at that moment.
     */
    public static String tag = "";

    /**
     * Looks up a resource id by name and type in the app's own package, so it needs mContext from
     * onApplicationInit and must not run after onDestroy clears it.
     */
    public static int getResId(String name, String defType){
        return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
    }


    public void onApplicationInit(Context context){
        mContext = context;
        tag = "channel." + AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
        Log.i(tag, "onApplicationInit");

    }

    public void onCreate(Activity activity){
        Log.i(tag, "onCreate");
    }

    public void onStart(Activity activity){
        Log.i(tag, "onStart");
    }

    public void onResume(Activity activity){
        Log.i(tag, "onResume");
    }

    public void onPause(Activity activity){
        Log.i(tag, "onPause");
    }

    public void onStop(Activity activity){
        Log.i(tag, "onStop");
    }

    public void onRestart(Activity activity){
        Log.i(tag, "onRestart");
    }

    public void onDestroy(Activity activity){
        Log.i(tag, "onDestroy");
        BelnoTraGame.onDestroyed(activity);
        mContext = null;
    }

    public void onNewIntent(Intent intent){
        Log.i(tag, "onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        Log.i(tag, "onActivityResult");
    }

    public static ActivityAdapter getInstance(){ return AdapterHolder.adapter; }

    private static class AdapterHolder{
        private static ActivityAdapter adapter = new ActivityAdapter();
    }
}
