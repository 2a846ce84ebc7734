/*
 * Lets the user drag a course list up and down over a calendar, snapping it to one of three stops.
 * The list position is the top margin of the CourseView child, which is found together with the
 * CalendarView child after inflation. The stops are 0, where the list covers the calendar, a
 * middle stop one calendar row below the week bar, and a maximum stop below six rows.
 * onInterceptTouchEvent decides when a vertical drag belongs to this layout rather than to the
 * list, onTouchEvent moves the margin and notifies the ChangeListener, and on release
 * smoothChangeContentViewMargin animates to a stop while the children receive no touches.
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
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.ixvitra.edu.util.StatusBarUtil;
import com.ixvitra.library.calendar.CalendarView;

public class CalendarCourseLayout extends RelativeLayout {

    private ChangeListener mChangeListener;

    /**
     * Called after each drag step changes the list's margin; snap animations do not call it.
     */
    public interface ChangeListener{
        /**
         * 回调
         */
        void onChange();
    }

    public CalendarCourseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarCourseLayout(Context context) {
        super(context);
        init();
    }

    public CalendarCourseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private VelocityTracker mVelocityTracker;
    private int mMaximumVelocity;
    /**
     * The tracker is obtained once and reused for every gesture, with fling speed capped at the
     * platform's scaled maximum.
     */
    private void init() {
        mVelocityTracker = VelocityTracker.obtain();
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * Both are bound in onFinishInflate, so the layout needs one of each as a direct child before
     * touches or measuring reach this code.
     */
    CalendarView mCalendarView;
    CourseView mContentView;
    /**
     * True from the first animation frame until the snap ends; while it is set, every touch is
     * intercepted and a new snap is refused.
     */
    private boolean isAnimating = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (isAnimating) {
            return super.dispatchTouchEvent(ev);
        }
        ev.getAction();
        ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * -1 means not yet computed; onMeasure fills both once the calendar has a height. Both are
     * top-margin positions in pixels.
     */
    int mContentViewMaxTranslateY = -1;
    int mContentViewMiddleTranslateY = -1;
    private float mLastY;
    private float mLastX;
    /**
     * Y at ACTION_DOWN, used on release to judge whether the gesture moved down overall.
     */
    private float downY;

    private static final int INVALID_POINTER = -1;
    private static final int ACTIVE_POINTER = 1;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isAnimating) {
            //动画期间拦截所有事件
            return true;
        }
        int action = ev.getAction();
        float y = ev.getY();
        float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(ev.getActionIndex());
                downY = y;
                mLastY = y;
                mLastX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                // dy > 0 means the finger moved down since the last recorded point.
                float dy = y - mLastY;
                float dx = x - mLastX;
                //触点在内容视图上方时不拦截
                if (y < StatusBarUtil.getStatusBarHeight(getContext()) + getContentViewMarginTop()) {
                    return false;
                }

                if (dy < 0 && getContentViewMarginTop() == 0) {
                    //内容视图已在顶部，上滑不拦截
                    return false;
                }
                if (dy > 0 && getContentViewMarginTop() == 0 && y >= StatusBarUtil.getStatusBarHeight(getContext())) {
                    //内容未滚动到顶部时交给内容视图处理
                    if (!mContentView.isScrollTop()) {
                        return false;
                    }
                }
                // Take the gesture only when it is mostly vertical and the margin is in range:
                // downward while at or above the max stop's margin, upward while not negative.
                // E.g. dx 3, dy 10, margin 200, max 640 is intercepted. Storing mLastY makes the
                // first MOVE in onTouchEvent measure from this point.
                if (Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && getContentViewMarginTop() <= mContentViewMaxTranslateY
                            || dy < 0 && getContentViewMarginTop() >= 0) {
                        mLastY = y;
                        return true;
                    }

                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;

        }
        return super.onInterceptTouchEvent(ev);
    }

    private int mActivePointerId;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masked action, so extra fingers going down or up arrive as their own cases.
        int action = event.getActionMasked();
        float y = event.getY();
        // Every event, including the DOWN, feeds the tracker, so the release velocity covers the
        // whole gesture.
        mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(event.getActionIndex());
                downY = y;
                mLastY = y;
                // Returning true claims the gesture, so the later MOVE and UP events come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // If the tracked pointer is gone, getPointerIndex marks it invalid; mLastY then
                // re-anchors on the current y, so this move adds no jump.
                int index = getPointerIndex(event, mActivePointerId);
                if (mActivePointerId == INVALID_POINTER){
                    mLastY = y;
                    mActivePointerId = event.getPointerId(0);
                }
                float dy = y - mLastY;
                Log.d("fbb","MOVE: dy:"+dy+" ContentViewTranslationY:"+mContentView.getTranslationY());
                // Clamp the margin to [0, max]: a margin of 30 with dy -50 would reach -20, so it
                // is set to 0; a margin of 620 with dy 50 and max 640 is set to 640.
                if (dy < 0 && getContentViewMarginTop() + dy <= 0) {
                    setContentViewMarginTop(0);
                    notifyChange();
                    mLastY = y;
                    return true;
                } else if (dy > 0 && getContentViewMarginTop() + dy >= mContentViewMaxTranslateY) {
                    mLastY = y;
                    setContentViewMarginTop(mContentViewMaxTranslateY);
                    notifyChange();
                    return true;
                }
                // In range, the margin moves by dy truncated to an int, e.g. 200 + 12.7 gives 212.
                setContentViewMarginTop((int) (getContentViewMarginTop()+dy));
                notifyChange();
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                float velocityY = velocityTracker.getYVelocity();
                int isPositive = 0;
                float minFlingVelocity = 800;
                int curContentViewMarginTop = getContentViewMarginTop();
                if (Math.abs(velocityY) >= minFlingVelocity) {
                    isPositive = velocityY < 0 ? -1 : (velocityY == 0 ? 0 : 1);
                }
                // The direction comes from total travel since DOWN, not from the measured
                // velocity.
                boolean isDragDown = (event.getY() - downY) > 0 ? true : false;
                if (isDragDown) {
                    // Snap one stop onward in the drag direction: with middle 140 and max 640, a
                    // downward release at 60 goes to 140 and at 300 to 640; an upward release at
                    // 300 goes to 140 and at 100 to 0. A release already at the end stop in its
                    // direction stays where it is.
                    if (curContentViewMarginTop >= 0 && curContentViewMarginTop < mContentViewMiddleTranslateY) {
                        Log.d("fbb", "--------topToMiddle---------");
                        smoothChangeContentViewMargin(mContentViewMiddleTranslateY);
                    } else if (curContentViewMarginTop >= mContentViewMiddleTranslateY&& curContentViewMarginTop < mContentViewMaxTranslateY) {
                        Log.d("fbb", "--------middleToBottom---------");
                        smoothChangeContentViewMargin(mContentViewMaxTranslateY);
                    }
                } else {
                    if (curContentViewMarginTop < mContentViewMaxTranslateY && curContentViewMarginTop > mContentViewMiddleTranslateY) {
                        Log.d("fbb", "--------bottomToMiddle---------");
                        smoothChangeContentViewMargin(mContentViewMiddleTranslateY);
                    } else if (curContentViewMarginTop <= mContentViewMiddleTranslateY && curContentViewMarginTop > 0) {
                        Log.d("fbb", "--------middleToTop---------");
                        smoothChangeContentViewMargin(0);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Without a tracked pointer, fall back to default handling; otherwise re-anchor
                // mLastY on that pointer.
                index = getPointerIndex(event, mActivePointerId);
                if (mActivePointerId == INVALID_POINTER){
                    return super.onTouchEvent(event);
                }
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The newest finger becomes the tracked pointer; mLastY is refreshed only when its
                // id is 0.
                int pointerId = event.getPointerId(event.getActionIndex());
                mActivePointerId = pointerId;
                if (pointerId == 0){
                    mLastY = event.getY(pointerId);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                index = getPointerIndex(event, mActivePointerId);
                if (mActivePointerId == INVALID_POINTER){
                    return super.onTouchEvent(event);
                }
                mLastY = event.getY(index);
                break;

        }
        return super.onTouchEvent(event);
    }

    /**
     * Animates the list margin from its current value to targetMargin over 250 ms and returns
     * whether the animation started; it refuses while another snap runs or when there is no
     * CourseView.
     */
    public boolean smoothChangeContentViewMargin(int targetMargin) {
        if (isAnimating || mContentView == null) {
            return false;
        }
        int srcMargin = getContentViewMarginTop();
        int distance = targetMargin - srcMargin;
        // With one value the animator runs from 0 to distance, and each frame adds that to the
        // start: from 300 to 140 the offset runs 0 to -160.
        ValueAnimator smoothAnim = ValueAnimator.ofInt(distance);
        smoothAnim.setDuration(250);
        smoothAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                setContentViewMarginTop(srcMargin + value);
                // Set on each update, so the flag rises with the first frame rather than at
                // start().
                isAnimating = true;
            }
        });
        smoothAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
            }
        });
        smoothAnim.start();
        return true;
    }

    /**
     * Returns the index of pointerId in the event, or -1. On -1 it also marks the pointer invalid
     * and recomputes the stops from the calendar's current state: max becomes its bottom edge (y +
     * height), and middle becomes y + one row + the week bar.
     */
    private int getPointerIndex(MotionEvent event, int pointerId){
        int pointerIndex = event.findPointerIndex(pointerId);
        if (pointerIndex == -1){
            mContentViewMaxTranslateY = (int)(mCalendarView.getY()+mCalendarView.getHeight());
            mContentViewMiddleTranslateY = (int)(mCalendarView.getY()+mCalendarView.getItemHeight()+mCalendarView.getWeekBarHeight());
            mActivePointerId = INVALID_POINTER;
        }
        return pointerIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Computed once, on the first measure pass in which the calendar already has a height.
        // E.g. a calendar at y 0 with rows of 100 and a 40 week bar gives max 640 and middle 140.
        if (mContentViewMaxTranslateY == -1) {
            if (mCalendarView.getHeight() != 0) {
                //计算最大值。
                mContentViewMaxTranslateY = (int) (mCalendarView.getY() + mCalendarView.getItemHeight() * 6 + mCalendarView.getWeekBarHeight());
                mContentViewMiddleTranslateY = (int) (mCalendarView.getY() + mCalendarView.getItemHeight() + mCalendarView.getWeekBarHeight());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are checked; if several of one type exist, the last one is kept.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof CalendarView) {
                mCalendarView = (CalendarView) view;
            } else if (view instanceof CourseView) {
                mContentView = (CourseView) view;
            }
        }
    }

    private int getContentViewMarginTop() {
        // Requires the CourseView to carry this RelativeLayout's LayoutParams; the cast fails
        // otherwise.
        return ((LayoutParams) mContentView.getLayoutParams()).topMargin;
    }

    private void setContentViewMarginTop(int topMargin) {
        Log.d("fbb","setContentViewMarginTop: "+topMargin);
        LayoutParams params = (LayoutParams) mContentView.getLayoutParams();
        params.topMargin = topMargin;
        // Setting the params back requests a new layout, and that layout pass is what moves the
        // list.
        mContentView.setLayoutParams(params);
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null removes it.
     */
    public void setChangeListener(ChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    private void notifyChange(){
        if (mChangeListener != null){
            mChangeListener.onChange();
        }
    }

}
