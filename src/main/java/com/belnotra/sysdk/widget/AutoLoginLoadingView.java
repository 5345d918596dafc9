/*
 * Spins a loading image in 30-degree steps while the view is attached to a window. A Runnable that
 * reposts itself advances the shared angle and invalidates the view. onDraw rotates the canvas
 * about the view centre before the image is drawn. The attach and detach callbacks start the loop
 * and clear the flag that lets it repost.
 */
package com.belnotra.sysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belnotra.sysdk.utils.ResourceUtils;

public class AutoLoginLoadingView extends ImageView implements PictureIndeterminate {
    private float mRotateDegrees;
    private int mFrameTime;
    private boolean mNeedToUpdateView;
    private Runnable mUpdateViewRunnable;

    public AutoLoginLoadingView(Context context) {
        super(context);
        init();
    }

    public AutoLoginLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_ic_auto_login_loading"));
        // At the default 100 ms per 30° step, one full turn takes 12 steps, or 1.2 s.
        mFrameTime = 100;

        mUpdateViewRunnable = new Runnable() {
            @Override
            public void run() {
                mRotateDegrees += 30f;
                // Wrapping keeps the angle in [0, 360): 330 + 30 gives 360, which becomes 0.
                mRotateDegrees = (mRotateDegrees < 360) ? mRotateDegrees : mRotateDegrees - 360;
                invalidate();
                if (mNeedToUpdateView) {
                    postDelayed(this, mFrameTime);
                }
            }
        };
    }

    @Override
    public void setAnimationSpeed(float scale) {
        // Frame time is inversely proportional to scale: 1 gives 83 ms and 2 gives 41 ms. A scale
        // of 0 gives Integer.MAX_VALUE after the float-to-int cast.
        mFrameTime = (int) (83.0f / scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(mRotateDegrees, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mNeedToUpdateView = true;
        post(mUpdateViewRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only stops the runnable from reposting itself after its next run.
        mNeedToUpdateView = false;
        super.onDetachedFromWindow();
    }
}
