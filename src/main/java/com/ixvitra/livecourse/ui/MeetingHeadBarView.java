/*
 * Builds the class room's top bar in code as one horizontal row: an exit label, a title that takes
 * the spare width, and a time label. Tapping exit is passed to the HeadBarCallback set through
 * setHeadBarCallback. The owner pushes title and time text in with setTitle and setTime.
 */
package com.ixvitra.livecourse.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitra.library.util.Utils;

/**
 * Top bar of the class room: exit, course title and the running class time.
 */
public class MeetingHeadBarView extends LinearLayout {
    private final TextView mTitleTv;
    private final TextView mTimeTv;
    /**
     * Null until setHeadBarCallback is called, and exit taps are ignored while it is null.
     */
    private HeadBarCallback mHeadBarCallback;

    public interface HeadBarCallback {
        void onExitClick();
    }

    public MeetingHeadBarView(Context context) {
        this(context, null);
    }

    public MeetingHeadBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One value, converted from dp to pixels, pads the exit label on all four sides and the
        // time label at left and right.
        int padding = Utils.dp2px(12f);
        TextView exitTv = newText(context, 14);
        exitTv.setText("退出");
        exitTv.setPadding(padding, padding, padding, padding);
        // The lambda reads the field when the tap happens, so the callback can be set or swapped
        // after construction.
        exitTv.setOnClickListener(v -> {
            if (mHeadBarCallback != null) {
                mHeadBarCallback.onExitClick();
            }
        });
        addView(exitTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitleTv = newText(context, 16);
        mTitleTv.setSingleLine(true);
        mTitleTv.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 makes the title fill the space between exit and time, and a long
        // title is cut with an ellipsis at the end.
        addView(mTitleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTimeTv = newText(context, 13);
        mTimeTv.setPadding(padding, 0, padding, 0);
        addView(mTimeTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Every label is white, sized in sp so it follows the user's font scale.
     */
    private static TextView newText(Context context, int sp) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return textView;
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * Shows the text exactly as passed; the caller formats the class time.
     */
    public void setTime(String time) {
        mTimeTv.setText(time);
    }

    public void setHeadBarCallback(HeadBarCallback callback) {
        mHeadBarCallback = callback;
    }
}
