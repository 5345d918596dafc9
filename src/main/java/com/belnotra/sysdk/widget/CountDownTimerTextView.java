/*
 * Drives a "get verification code" button that, once started, disables itself for about 60 seconds
 * and shows the seconds remaining. The CountDownTimer callbacks toggle the enabled state, text and
 * colour. The enabled state in turn picks the blue or gray stroke background from the
 * StateListDrawable built in init. startCountDown begins the countdown and release cancels it; the
 * anonymous timer keeps a reference to this view until it finishes or is cancelled.
 */
package com.belnotra.sysdk.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.belnotra.sysdk.utils.ResourceUtils;

public class CountDownTimerTextView extends TextView {

    private CountDownTimer mCountDownTimer;
    /**
     * True between the first tick and onFinish, so the disabled colour is looked up and applied
     * only once per countdown.
     */
    private boolean isOnTick = false;

    public CountDownTimerTextView(Context context) {
        super(context);
        init();
    }

    public CountDownTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownTimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The extra 500 ms makes the first tick read 60 s: integer division of a value just under
        // 60500 by 1000 gives 60 rather than 59.
        mCountDownTimer = new CountDownTimer(60500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setEnabled(false);
                setText("重新发送(" + millisUntilFinished / 1000 + "s)");
                if (!isOnTick) {
                    setTextColor(ContextCompat.getColor(getContext(), ResourceUtils.getColorId(getContext(), "mw_tv_unenable")));
                }
                isOnTick = true;
            }

            @Override
            public void onFinish() {
                isOnTick = false;
                setText("获取验证码");
                setEnabled(true);
                setTextColor(ContextCompat.getColor(getContext(),ResourceUtils.getColorId(getContext(), "mw_blue")));
            }
        };
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A negative attribute id matches the state where that attribute is false, so setEnabled
        // alone switches between the blue and gray strokes.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
                ContextCompat.getDrawable(getContext(),ResourceUtils.getDrawableId(getContext(), "mw_shape_stroke_blue_6")));
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},
                ContextCompat.getDrawable(getContext(),ResourceUtils.getDrawableId(getContext(), "mw_shape_stroke_gray_6")));

        this.setBackground(stateListDrawable);

        this.setText("获取验证码");
        this.setTextColor(ContextCompat.getColor(getContext(), ResourceUtils.getColorId(getContext(), "mw_blue")));
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    public void startCountDown() {
        mCountDownTimer.start();
    }

    public void release() {
        // Cancelling does not call onFinish, so the text stays on the last countdown value and the
        // view stays disabled.
        mCountDownTimer.cancel();
    }

}
