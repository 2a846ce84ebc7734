/*
 * Turns a text view into a resend-code button that, once started, disables itself, counts down
 * once per second on the view's message queue, and then re-enables itself. start posts the
 * runnable, which reposts itself every 1000 ms while mCanRun stays true. stop, or detaching from
 * the window, clears the flag and removes pending posts.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountDownTextView extends AppCompatTextView {

    private boolean mCountDownRunning = false;
    private boolean mCanRun = false;
    private int mCountNum = 60;

    public CountDownTextView(Context context) {
        super(context);
        init();
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // reset sets the clickable state and the count; its label is replaced right after by the
        // initial label.
        reset();
        this.setText("获取验证码");
    }

    public void start() {
        mCanRun = true;
        this.setClickable(false);
        setEnabled(false);
        this.post(mCountDownRunnable);
    }

    public void stop() {
        mCanRun = false;
        mCountDownRunning = false;
        this.removeCallbacks(mCountDownRunnable);
    }

    public void reset() {
        mCountDownRunning = false;
        this.setText("重新发送");
        this.setClickable(true);
        setEnabled(true);
        // Counting restarts from 59, so a run shows 59 down to 2, one per second, and resets when
        // the count reaches 1.
        mCountNum = 59;
    }

    Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mCanRun) return;
            if (mCountNum > 1) {
                mCountDownRunning = true;
                CountDownTextView.this.setClickable(false);
                CountDownTextView.this.setText("重新发送(" + mCountNum + ")");
                mCountNum--;
                CountDownTextView.this.postDelayed(mCountDownRunnable, 1000);
            } else
                reset();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
