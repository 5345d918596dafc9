package com.belnotra.sysdk.manager;

import android.app.Activity;

import com.belnotra.sysdk.common.Config;
import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.entity.InitEntity;
import com.belnotra.sysdk.widget.FloatView;

/**
 * Owns the single float ball. It is built on ContextProvider.context (the game Activity) each time
 * it is shown, so its red points are those of the account that has just logged in.
 */
public class FloatViewManager {

    private static FloatViewManager sInstance;

    private FloatView mFloatView;

    private FloatViewManager() {
    }

    /**
     * Synchronized, so two threads cannot each create their own instance.
     */
    public static synchronized FloatViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new FloatViewManager();
        }
        return sInstance;
    }

    /**
     * Null until the first showFloatView and after release; hideFloatView keeps it.
     */
    public FloatView getFloatView() {
        return mFloatView;
    }

    /**
     * Does nothing when init says the buoy is off (isdisplay_buoy other than "1").
     */
    public void showFloatView() {
        InitEntity initEntity = Config.INSTANCE.getInitEntity();
        // Missing init data (null) does not block the ball. Only an explicit value other than "1"
        // hides it.
        if (initEntity != null && !"1".equals(initEntity.getIsdisplay_buoy())) {
            return;
        }
        Activity activity = ContextProvider.context;
        // With no game Activity there is nothing to attach to. Nothing is shown, and any existing
        // ball is kept.
        if (activity == null) {
            return;
        }
        // Built anew at each login: a FloatView asks for its red points only when it is built.
        release();
        mFloatView = new FloatView(activity);
        mFloatView.show();
    }

    public void hideFloatView() {
        if (mFloatView != null) {
            mFloatView.hide();
        }
    }

    /**
     * Removes the float ball and drops it, e.g. when the game Activity is destroyed.
     */
    public void release() {
        if (mFloatView != null) {
            // Released on the Context the ball was built on, which may differ from the current
            // ContextProvider.context.
            mFloatView.release(mFloatView.getContext());
            mFloatView = null;
        }
    }
}
