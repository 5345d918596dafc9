/*
 * Shows a draggable floating logo over the host Activity as a separate attached-dialog window,
 * snaps it to the nearer side edge on release, and opens the home dialog on a tap. init builds the
 * window LayoutParams, which the touch listener, the snap animator, show, hide and release all
 * change or pass to the shared WindowManager. A three-second MyCountDownTimer, restarted on show
 * and on every release, swaps in a side-specific logo once the float stops moving. Badge texts
 * come from FloatRedPointManager, whose callback stores the entity that handleNewInfoUI and the
 * timer read. The context must be an Activity, since it is cast to one for the window token and
 * the dialog.
 */
package com.belnotra.sysdk.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnotra.sysdk.entity.RedPointNewEntity;
import com.belnotra.sysdk.ext.ViewClickExtKt;
import com.belnotra.sysdk.http.FloatRedPointManager;
import com.belnotra.sysdk.utils.DialogUtils;
import com.belnotra.sysdk.utils.Logger;
import com.belnotra.sysdk.utils.ResourceUtils;
import com.belnotra.sysdk.utils.ScreenUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FloatView extends FrameLayout {

    private LinearLayout mFloatLayout;
    /**
     * Shared by the drag, the snap animation and show(); with START|TOP gravity, x and y are
     * offsets from the top-left of the screen.
     */
    WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;
    private int screenWidth;
    private ImageView mIvLogo;
    private TextView mTvNewLeft;
    private TextView mTvNewRight;
    /**
     * Edge the float last snapped to; decides the side-specific logo and which badge view is
     * shown.
     */
    private boolean mIsLeft = true;
    /**
     * Set on the first tap and never cleared in this class, so from then on the timer stops
     * re-showing the voucher badge.
     */
    private boolean mClickFloatView = false;

    public FloatView(Context context) {
        super(context);
        init();
    }

    public FloatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private MyCountDownTimer myCountDownTimer;
    private RedPointNewEntity mRedPointEntity;

    public class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    倒计时总时间
         * @param countDownInterval 倒计时时间间隔
         */
        private MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //每隔countDownInterval毫秒回调一次onTick
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Docked left, the right badge view is shown; docked right, the left one.
            if (mIsLeft) {
                mIvLogo.setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_float_logo_left"));
                // Only a new voucher brings the badge back here; gift or activity badges are left
                // as they are.
                if (mRedPointEntity != null && mRedPointEntity.hasNewVoucher() && !mClickFloatView) {
                    mTvNewLeft.setVisibility(View.GONE);
                    mTvNewRight.setVisibility(View.VISIBLE);
                }
            } else {
                mIvLogo.setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_float_logo_right"));
                if (mRedPointEntity != null && mRedPointEntity.hasNewVoucher() && !mClickFloatView) {
                    mTvNewLeft.setVisibility(View.VISIBLE);
                    mTvNewRight.setVisibility(View.GONE);
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Three seconds in total with one-second ticks; only onFinish does anything.
        myCountDownTimer = new MyCountDownTimer(3000, 1000);
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Inflated with attachToRoot false, so mFloatLayout is not a child of this FrameLayout; it
        // is added to the WindowManager on its own in show().
        mFloatLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "mw_float_view"), this, false);
        mIvLogo = (ImageView) mFloatLayout.findViewById(ResourceUtils.getViewId(getContext(), "iv_logo"));
        mTvNewLeft = (TextView) mFloatLayout.findViewById(ResourceUtils.getViewId(getContext(), "mw_tv_new_left"));
        mTvNewRight = (TextView) mFloatLayout.findViewById(ResourceUtils.getViewId(getContext(), "mw_tv_new_right"));
        ViewClickExtKt.clickListener(mFloatLayout, 400, new Function1<LinearLayout, Unit>() {
            @Override
            public Unit invoke(LinearLayout floatLayout) {
                // Recorded before the dialog opens so that later timer finishes stop re-showing
                // the voucher badge.
                mClickFloatView = true;
                DialogUtils.showFloatHomeDialog((Activity) getContext());
                return null;
            }
        });

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL lets touches outside the small float reach the Activity below, and
        // NOT_FOCUSABLE keeps key input on the Activity.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        //距离，这个可以根据自己情况进行调整
        layoutParams.y = ScreenUtils.dp2px(getContext(), 60);
        // An attached-dialog window needs the parent window's token, which is taken on the next
        // lines.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG; //依附于Activity窗口的弹窗类型

        Activity activity = (Activity) getContext();
        // The token is read only once, here. If the decor view is not yet attached, getWindowToken
        // returns null, and every later show() uses that null.
        layoutParams.token = activity.getWindow().getDecorView().getWindowToken();

        //触摸事件
        mFloatLayout.setOnTouchListener(new View.OnTouchListener() {
            private float lastX;
            private float lastY;
            private float downX;
            private float downY;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mFloatLayout", event.getAction() + "");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops a pending edge-logo swap while the finger is down and shows the
                        // neutral logo.
                        myCountDownTimer.cancel();
                        mIvLogo.setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_float_logo"));
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves by the delta since the previous event, truncated to int each time.
                        // For example, lastX 100 and rawX 112.7 move the float by 12 px and set
                        // lastX to 112.7, so the 0.7 fraction is lost.
                        int x = (int) (event.getRawX() - lastX);
                        int y = (int) (event.getRawY() - lastY);
                        layoutParams.x += x;
                        layoutParams.y += y;
                        windowManager.updateViewLayout(mFloatLayout, layoutParams);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        myCountDownTimer.start();
                        x = (int) event.getRawX();
                        float upY = event.getRawY();
                        // Example with a 1080 px wide screen: releasing at rawX 500 docks left at
                        // 0; releasing at 700 docks right.
                        if (x < screenWidth / 2) {
                            x = 0;
                            mIsLeft = true;
                            layoutParams.windowAnimations = android.R.anim.fade_in;
                        } else {
                            mIsLeft = false;
                            // The right-hand target is the screen width minus half the measured
                            // float width, e.g. 1080 - 120/2 = 1020 for a 120 px float.
                            x = screenWidth - mFloatLayout.getMeasuredWidth() / 2;
                            layoutParams.windowAnimations = android.R.anim.fade_out;
                        }
                        // Duration in ms equals the distance in pixels, so a 300 px slide lasts
                        // 300 ms; a float already at its target gets a zero duration.
                        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.x, x).setDuration(Math.abs(layoutParams.x - x));
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                layoutParams.x = (int) animation.getAnimatedValue();
                                windowManager.updateViewLayout(mFloatLayout, layoutParams);
                            }
                        });
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.start();
                        //判断是点击事件还是移动
                        if (Math.abs(event.getRawX() - downX) > 6 || Math.abs(upY - downY) > 6) {
                            return true;
                        } else {
                            break;
                        }
                }
                return false;
            }
        });

        // Requested once per construction; the badges update whenever the callback arrives.
        checkNewInfo();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void checkNewInfo() {
        FloatRedPointManager.getNewInfo(new FloatRedPointManager.NewInfoCallback() {
            @Override
            public void getNewInfo(@NotNull RedPointNewEntity entity) {
                mRedPointEntity = entity;
                handleNewInfoUI();
            }
        });
    }

    /**
     * Expects mRedPointEntity to have been set by the FloatRedPointManager callback. The badge
     * side follows mIsLeft. The label prefers gift over voucher over activity, so gift plus
     * voucher shows "新礼包". When nothing is new, both badges are hidden and their texts are left
     * unchanged.
     */
    public void handleNewInfoUI() {
        if (mRedPointEntity.hasNewActivity() || mRedPointEntity.hasNewGift() || mRedPointEntity.hasNewVoucher()) {
            mTvNewLeft.setVisibility(mIsLeft ? View.GONE : View.VISIBLE);
            mTvNewRight.setVisibility(mIsLeft ? View.VISIBLE : View.GONE);
        } else {
            mTvNewLeft.setVisibility(View.GONE);
            mTvNewRight.setVisibility(View.GONE);
        }
        if (mRedPointEntity.hasNewGift()) {
            mTvNewLeft.setText("新礼包");
            mTvNewRight.setText("新礼包");
        } else if (mRedPointEntity.hasNewVoucher()) {
            mTvNewLeft.setText("新代金券");
            mTvNewRight.setText("新代金券");
        } else if (mRedPointEntity.hasNewActivity()) {
            mTvNewLeft.setText("新活动");
            mTvNewRight.setText("新活动");
        }
    }

    public RedPointNewEntity getRedPointEntity() {
        return mRedPointEntity;
    }

    public void show() {
        try {
            // Restarts the three-second timer so that the logo switches to its edge image after
            // the float appears.
            myCountDownTimer.start();
            mIvLogo.setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_float_logo"));
            Log.i("BelnoTraSDK", "FloatView:show");
            // Adding a view that is already added throws; the catch only logs it.
            windowManager.addView(mFloatLayout, layoutParams);
        }catch (Exception e){
            Logger.i("myCountDownTimer",e.getMessage());
            e.printStackTrace();
        }
    }

    public void setRedPointVisible(boolean isShow) {
    }

    public void hide() {
        try {
            // Checked first because removing a view that is not attached to the window manager
            // throws.
            if (mFloatLayout.isAttachedToWindow()) {
                windowManager.removeViewImmediate(mFloatLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release(Context context) {
        // Cancels the edge-logo swap so that onFinish does not change the views after they are
        // removed.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        try {
            if (mFloatLayout.isAttachedToWindow()) {
                windowManager.removeViewImmediate(mFloatLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
