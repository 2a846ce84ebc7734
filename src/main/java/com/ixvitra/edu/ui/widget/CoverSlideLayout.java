/*
 * Stacks a CoverSlideTop over a bottom FrameLayout, so the top cover can be dragged up over the
 * bottom content and back down. The layouts named by the topLayout and bottomLayout attributes are
 * inflated into the two containers during construction. The bottom container is then measured
 * straight away, and its height becomes both the cover's starting top margin and its maximum slide
 * value. The cover therefore starts just below the bottom content. The public methods pass slide
 * limits and the listener through to the cover, or shift its margin and maximum directly.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.ixvitra.edu.R;

public class CoverSlideLayout extends FrameLayout {
    private static final String TAG = CoverSlideLayout.class.getSimpleName();

    private int mTopLayoutResId = 0;
    private int mBottomLayoutResId = 0;
    private float mTopLayoutMinOffset = 0.0f;

    private CoverSlideTop mTopLayoutContainer = null;
    private FrameLayout mBottomLayoutContainer = null;

    private CoverSlideTop.SlideChangeListener mTopSlideChangeListener = null;

    public CoverSlideLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public CoverSlideLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CoverSlideLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            // A resource id of 0 means no layout was given; the inflation checks below skip it.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverSlideLayout);
            mTopLayoutResId = a.getResourceId(R.styleable.CoverSlideLayout_topLayout, 0);
            mBottomLayoutResId = a.getResourceId(R.styleable.CoverSlideLayout_bottomLayout, 0);
            mTopLayoutMinOffset = a.getDimension(R.styleable.CoverSlideLayout_topLayoutMinOffset, 0.0f);
            Log.d(TAG, "mBottomLayoutMinOffset: " + mTopLayoutMinOffset);

            a.recycle();
        }

        mTopLayoutContainer = new CoverSlideTop(getContext());
        mBottomLayoutContainer = new FrameLayout(getContext());

        LayoutParams bottomLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The bottom container is added first and the cover second, so the cover is drawn over it.
        addView(mBottomLayoutContainer, bottomLayoutParams);

        LayoutParams topLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The cover fills the parent, and its top margin is what CoverSlideTop reads and writes as
        // its slide value.
        addView(mTopLayoutContainer, topLayoutParams);

        if (mBottomLayoutResId > 0) {
            LayoutInflater.from(getContext()).inflate(mBottomLayoutResId, mBottomLayoutContainer, true);
        }
        if (mTopLayoutResId > 0) {
            LayoutInflater.from(getContext()).inflate(mTopLayoutResId, mTopLayoutContainer, true);
        }

        //设置宽高
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 30) - 1,
                MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 30) - 1,
                MeasureSpec.AT_MOST);
        // The size (1 << 30) - 1 with AT_MOST is the largest a MeasureSpec can carry, so the
        // bottom content reports its wrapped height before any layout pass; for example, 300px of
        // content gives a top margin and maximum of 300.
        mBottomLayoutContainer.measure(widthMeasureSpec, heightMeasureSpec);
        int height = mBottomLayoutContainer.getMeasuredHeight();

        mTopLayoutContainer.setMaxSlideValue(mBottomLayoutContainer.getMeasuredHeight());

        LayoutParams params = (LayoutParams) mTopLayoutContainer.getLayoutParams();
        // The params are only set again when the margin differs, which avoids a needless layout
        // request.
        if (params.topMargin != height) {
            params.topMargin = height;
            mTopLayoutContainer.setLayoutParams(params);
        }
    }

    /**
     * Adds deltaY straight to the cover's margin, bypassing setSlideValue, so the result is not
     * clamped to the slide range and the slide listener is not called.
     */
    public void changeTopContainerTranslation(int deltaY) {
        LayoutParams params = (LayoutParams) mTopLayoutContainer.getLayoutParams();
        params.topMargin += deltaY;
        mTopLayoutContainer.setLayoutParams(params);
    }

    /**
     * Shifts only the maximum that drags and snaps clamp to; the cover's current margin stays
     * where it is.
     */
    public void changeTopContainerMaxTranslation(int deltaY) {
        mTopLayoutContainer.setMaxSlideValue(mTopLayoutContainer.getMaxSlideValue() + deltaY);
    }

    /**
     * Uses the laid-out height rather than a fresh measurement, so call this after a layout pass;
     * before one, the height is 0 and the cover would move to the top.
     */
    public void updateTopContainerMaxTranslation() {
        int height = mBottomLayoutContainer.getHeight();

        mTopLayoutContainer.setMaxSlideValue(height);

        LayoutParams params = (LayoutParams) mTopLayoutContainer.getLayoutParams();
        if (params.topMargin != height) {
            params.topMargin = height;
            mTopLayoutContainer.setLayoutParams(params);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = mBottomLayoutContainer.getMeasuredHeight();
    }

    /**
     * Passing -1 turns the middle snap point off in CoverSlideTop.
     */
    public void setTopMiddleSlideValue(float middle) {
        mTopLayoutContainer.setMiddleSlideValue(middle);
    }

    public void setTopMaxSlideValue(float max) {
        mTopLayoutContainer.setMaxSlideValue(max);
    }

    public CoverSlideTop.SlideChangeListener getTopSlideChangeListener() {
        return mTopLayoutContainer.getSlideChangeListener();
    }

    public void setTopSlideChangeListener(CoverSlideTop.SlideChangeListener slideChangeListener) {
        mTopLayoutContainer.setSlideChangeListener(slideChangeListener);
    }
}
