/*
 * Draws the image as usual, then, only while showProgress is set, paints a translucent rectangle
 * from the top down over the share not yet sent, with the percentage centred. Both setters call
 * invalidate so the next draw uses the new values. Progress is drawn exactly as given.
 */
package com.ixvitra.edu.baselib.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An image that, while it uploads, stays covered by a dark veil over the part not yet sent, with the
 * percentage in the middle.
 */
public class CoverProgressImageView extends ImageView {

    private final Paint mCoverPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowProgress;
    private int mProgress;

    public CoverProgressImageView(Context context) {
        this(context, null);
    }

    public CoverProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Semi-transparent black, so the image shows faintly under the veil.
        mCoverPaint.setColor(0x99000000);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 14sp is converted to pixels for this display, so the text follows the user's font scale.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setShowProgress(boolean showProgress) {
        mShowProgress = showProgress;
        invalidate();
    }

    /** 0..100 */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowProgress) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The veil's height is height*(100-progress)/100; e.g. height 200 and progress 30 covers
        // the top 140 px, 100 covers nothing and 0 covers everything. The float divisor keeps the
        // fraction.
        canvas.drawRect(0, 0, width, height * (100 - mProgress) / 100f, mCoverPaint);
        // ascent is negative and descent positive, so subtracting half their sum from the middle
        // puts the text's visual centre on the view's centre line.
        float baseline = height / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
        canvas.drawText(mProgress + "%", width / 2f, baseline, mTextPaint);
    }
}
