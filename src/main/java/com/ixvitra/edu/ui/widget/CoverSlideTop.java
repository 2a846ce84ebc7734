/*
 * Makes a view draggable up and down by treating its own top margin in a parent FrameLayout as the
 * slide value, kept between 0 and mMaxSlideValue. Touch moves are intercepted from the children,
 * and onTouchEvent moves the margin by each change in raw screen Y. On release or cancel, it
 * animates to a snap point: the minimum, an optional middle, or the maximum. Fling speed or
 * position within thirds of the range picks the point. Each change made through setSlideValue,
 * including every animation frame, is reported to the SlideChangeListener. The view must already
 * have FrameLayout params, because every slide read and write casts to them.
 */
package com.ixvitra.edu.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;

public class CoverSlideTop extends FrameLayout implements NestedScrollingParent {
    private static final String TAG = CoverSlideTop.class.getSimpleName();

    /**
     * Stored as the pointer id when findPointerIndex no longer finds the tracked pointer; the next
     * move then takes the pointer at index 0.
     */
    private static final int INVALID_POINTER = -1;
    private static final int ACTIVE_POINTER = 1;

    GestureDetectorCompat detector;
    int mActivePointerId;

    private float mLastY;
    /**
     * -1 means no gesture start has been recorded. After an intercepted move, onTouchEvent never
     * sees the down, so the first move fills this in.
     */
    private float mDownY = -1.0f;
    private float mMinSlideValue = 0.0f;
    /**
     * Float.MAX_VALUE leaves downward drags unbounded until a maximum is set.
     */
    private float mMaxSlideValue = Float.MAX_VALUE;
    /**
     * -1 means there is no middle snap point; both target methods check for this exact value.
     */
    private float mMiddleSlideValue = -1.0f;
    private ArrayList<Float> mSlideNodeValues = new ArrayList<Float>();

    private SlideChangeListener mSlideChangeListener = null;

    private int mMaximumVelocity;
    private ViewConfiguration mViewConfig;
    private VelocityTracker mVelocityTracker;
    private OverScroller mScroller;
    private ValueAnimator mSlideAnim;

    public interface SlideChangeListener {
        /**
         * value is the margin being applied, before the int truncation in setSlideValue.
         */
        void onSlideChange(float value, float min, float middle, float max);
    }

    public CoverSlideTop(Context context) {
        super(context);
        initView(context, null);
    }

    public CoverSlideTop(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CoverSlideTop(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        // 初始化速度计算工具
        mVelocityTracker = VelocityTracker.obtain();
        mViewConfig = ViewConfiguration.get(getContext());
        // This caps the velocity computed on release, which then picks between fling and position
        // snapping.
        mMaximumVelocity = mViewConfig.getScaledMaximumFlingVelocity();

        mScroller = new OverScroller(getContext());
    }

    public void setMaxSlideValue(float maxValue) {
        mMaxSlideValue = maxValue;
    }

    public float getMaxSlideValue() {
        return mMaxSlideValue;
    }

    public void addSlideNode(float value) {
        mSlideNodeValues.add(value);
    }

    /**
     * Down returns false so the children still receive it, but the first move returns true and
     * takes the gesture from them with no touch-slop check. The velocity tracker is reset here
     * because onTouchEvent may never see that down.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        float rawY = ev.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = ev.getPointerId(ev.getActionIndex());
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                mActivePointerId = ev.getPointerId(ev.getActionIndex());
            }
            break;

            case MotionEvent.ACTION_MOVE:
                return true;
        }

        return false;
    }

    /**
     * A down that reaches here returns true, so this view keeps the rest of the gesture when no
     * child took it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        float rawY = event.getRawY();

        mVelocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d(TAG, "ACTION_POINTER_DOWN: ");
                mActivePointerId = event.getPointerId(event.getActionIndex());
                Log.d(TAG, "mActivePointerId: " + mActivePointerId);
                // Pointer 0 is at index 0, whose raw Y the moves read.
                if (mActivePointerId == 0) {
                    mLastY = rawY;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                Log.d(TAG, "ACTION_POINTER_UP: ");
                final int pointerIndex = getPointerIndex(event, mActivePointerId);
                // getPointerIndex has just cleared the id if the pointer is gone, so this check
                // keeps getY from being called with index -1.
                // The pointer's local Y is shifted to raw screen Y, as the moves use.
                if (mActivePointerId != INVALID_POINTER) {
                    Log.d(TAG, "1 ");
                    mLastY = event.getY(pointerIndex) + rawY - event.getY();
                }
                break;

            case MotionEvent.ACTION_DOWN: {
                Log.d(TAG, "ACTION_DOWN: ");
                // Cancelling a running snap animation lets the finger take over from the current
                // margin.
                mActivePointerId = event.getPointerId(event.getActionIndex());
                Log.d(TAG, "mActivePointerId: " + mActivePointerId);
                mDownY = rawY;
                mLastY = rawY;
                if (mSlideAnim != null) {
                    mSlideAnim.cancel();
                }
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(event);
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mDownY == -1.0f) {
                    Log.d(TAG, "1 ");
                    mDownY = rawY;
                    mLastY = rawY;
                    if (mSlideAnim != null) {
                        mSlideAnim.cancel();
                    }
                }

                // rawY is the first pointer's, so a move counts only while that one is tracked.
                if (event.findPointerIndex(mActivePointerId) > 0) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                getPointerIndex(event, mActivePointerId);
                // A lost pointer is replaced by the pointer at index 0, and mLastY is reset so the
                // cover does not jump.
                if (mActivePointerId == INVALID_POINTER) {
                    Log.d(TAG, "ACTION_MOVE: ");
                    Log.d(TAG, "3 ");
                    mLastY = rawY;
                    mActivePointerId = event.getPointerId(0);
                }

                // With margin 200, mLastY 500 and rawY 470: deltaY is -30 and target is 170. With
                // margin 20, the same delta gives -10, which is clamped to 0. Downward moves past
                // the maximum are clamped to it.
                float deltaY = rawY - mLastY;
                float slide = getSlideValue() + deltaY;
                float target = getSlideValue();

                if (deltaY < 0) { //向上
                    if (slide < 0) {
                        target = 0;
                    } else {
                        target = (int) slide;
                    }
                } else if (deltaY > 0) { // 向下
                    if (slide > mMaxSlideValue) {
                        target = (int) mMaxSlideValue;
                    } else {
                        target = (int) slide;
                    }
                }

                // Moves that leave the margin unchanged do not call the listener.
                if (target != getSlideValue()) {
                    setSlideValue(target);
                }

                mLastY = rawY;
            }
            break;

            // A cancelled gesture snaps and ends like a release.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP: ");
                VelocityTracker velocityTracker = mVelocityTracker;
                // Units of 1000 give pixels per second. The sign of deltaY, the total drag since
                // the start, picks the direction for both snap choices.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                float velocityY = velocityTracker.getYVelocity();
                float min = mViewConfig.getScaledMinimumFlingVelocity();
                float deltaY = rawY - mDownY;
                float target;
                if (Math.abs(velocityY) >= mViewConfig.getScaledMinimumFlingVelocity()) {
                    target = getFlingAnimTargetSlide(deltaY);
                    startSlide(getSlideValue(), target);
                } else {
                    target = getMoveAnimTargetSlide(deltaY);
                    startSlide(getSlideValue(), target);
                }
                // The sentinel is reset so the next gesture records a fresh start.
                mDownY = -1.0f;
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * A fling goes to the next snap point in its direction. With middle 150 and max 300: a
     * downward fling goes from 100 to 150 and from 200 to 300, and an upward fling goes from 200
     * to 150 and from 100 to 0. A zero delta or a margin beyond the maximum leaves the margin as
     * it is.
     */
    private float getFlingAnimTargetSlide(float yDelta) {
        float slide = getSlideValue();
        if (yDelta > 0) {// 向下滑动
            if (mMiddleSlideValue == -1.0f) { // 没设置中间点
                return mMaxSlideValue;
            }
            if (slide < mMiddleSlideValue) {
                return mMiddleSlideValue;
            } else if (slide >= mMiddleSlideValue) {
                if (slide <= mMaxSlideValue) {
                    return mMaxSlideValue;
                }
            }
        } else if (yDelta < 0) {// 向上滑动
            if (mMiddleSlideValue == -1.0f) { // 没设置中间点
                return mMinSlideValue;
            }
            if (slide <= mMiddleSlideValue) {
                return mMinSlideValue;
            } else if (slide > mMiddleSlideValue) {
                if (slide <= mMaxSlideValue) {
                    return mMiddleSlideValue;
                }
            }
        }
        return slide;
    }

    /**
     * A slow release snaps by thirds: the cover moves on once it has crossed a third of the next
     * interval. With min 0, middle 150 and max 300, going down, below 50 snaps to 0, below 200 to
     * 150, and otherwise to 300. Going up, above 250 snaps to 300, above 100 to 150, and otherwise
     * to 0. Without a middle, the thresholds are 100 going down and 200 going up.
     */
    private float getMoveAnimTargetSlide(float yDelta) {
        float slide = getSlideValue();
        if (yDelta > 0) {// 向下滑动
            if (mMiddleSlideValue == -1.0f) { // 没设置中间点
                if (slide < mMinSlideValue + (mMaxSlideValue - mMinSlideValue) / 3.0f) {
                    return mMinSlideValue;
                } else {
                    return mMaxSlideValue;
                }
            } else {
                if (slide < mMinSlideValue + (mMiddleSlideValue - mMinSlideValue) / 3.0f) {
                    return mMinSlideValue;
                } else if (slide >= mMinSlideValue + (mMiddleSlideValue - mMinSlideValue) / 3.0f
                        && slide < mMiddleSlideValue + (mMaxSlideValue - mMiddleSlideValue) / 3.0f) {
                    return mMiddleSlideValue;
                } else {
                    return mMaxSlideValue;
                }
            }
        } else if (yDelta < 0) {// 向上滑动
            if (mMiddleSlideValue == -1.0f) { // 没设置中间点
                if (slide > mMaxSlideValue - (mMaxSlideValue - mMinSlideValue) / 3.0f) {
                    return mMaxSlideValue;
                } else {
                    return mMinSlideValue;
                }
            } else {
                if (slide > mMaxSlideValue - (mMaxSlideValue - mMiddleSlideValue) / 3.0f) {
                    return mMaxSlideValue;
                } else if (slide <= mMaxSlideValue - (mMaxSlideValue - mMiddleSlideValue) / 3.0f
                        && slide > mMiddleSlideValue - (mMiddleSlideValue - mMinSlideValue) / 3.0f) {
                    return mMiddleSlideValue;
                } else {
                    return mMinSlideValue;
                }
            }
        }
        return slide;
    }

    public float getSlideValue() {
        LayoutParams params = (LayoutParams) getLayoutParams();
        return params.topMargin;
    }

    public void setSlideValue(float value) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        // The margin is truncated to an int, while the listener still gets the untruncated value.
        params.topMargin = (int) value;
        setLayoutParams(params);
        requestLayout();

        if (mSlideChangeListener != null) {
            mSlideChangeListener.onSlideChange(value, mMinSlideValue, mMiddleSlideValue, mMaxSlideValue);
        }
    }

    private void startSlide(float from, float to) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        // The animator runs from 0 to to - from and each frame adds from. For example, from 120 to
        // 300, the offset goes 0 to 180 over 250 ms. It is kept in mSlideAnim so the next down can
        // cancel it.
        final ValueAnimator flingAnim = ValueAnimator.ofFloat(to - from);
        flingAnim.setDuration(250);
        flingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                setSlideValue(from + value);
            }
        });
        flingAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        mSlideAnim = flingAnim;
        flingAnim.start();
    }

    /**
     * Each frame copies the scroller's Y into the margin and reposts itself until the scroller
     * finishes. Unlike setSlideValue, it does not call the listener.
     */
    Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int currY = mScroller.getCurrY();

                Log.d(TAG, "flingRunnable: currY:" + currY);
                LayoutParams params = (LayoutParams) getLayoutParams();
                params.topMargin = currY;
                setLayoutParams(params);

                ViewCompat.postOnAnimation(CoverSlideTop.this, this);
            }
        }
    };

    private void startFling(float velocity) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        Log.d(TAG, "startFling: params.topMargin:" + params.topMargin + " mMaxSlideValue:" + mMaxSlideValue);
        // The fling starts at the current margin and is bounded to 0 through the maximum.
        mScroller.fling(0, params.topMargin, 0, (int) velocity,
                0, 0, 0, (int) mMaxSlideValue);
        ViewCompat.postOnAnimation(this, flingRunnable);
    }

    /**
     * As a side effect, this clears mActivePointerId when the id is absent, so callers test that
     * field rather than the returned index.
     */
    private int getPointerIndex(MotionEvent ev, int id) {
        int activePointerIndex = ev.findPointerIndex(id);
        if (activePointerIndex == -1) {
            mActivePointerId = INVALID_POINTER;
        }
        return activePointerIndex;
    }

    public float getMiddleSlideValue() {
        return mMiddleSlideValue;
    }

    /**
     * The third-based snapping assumes the minimum ≤ middle ≤ the maximum; pass -1 to turn the
     * middle off.
     */
    public void setMiddleSlideValue(float mMiddleSlideValue) {
        this.mMiddleSlideValue = mMiddleSlideValue;
    }

    public SlideChangeListener getSlideChangeListener() {
        return mSlideChangeListener;
    }

    public void setSlideChangeListener(SlideChangeListener slideChangeListener) {
        mSlideChangeListener = slideChangeListener;
    }
}
