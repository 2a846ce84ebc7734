/*
 * Moves this layout vertically through its own top margin, which serves as the slide value, and
 * snaps it between 0, an optional middle stop and a maximum. Nested-scrolling children drive it:
 * onStartNestedScroll records the starting margin, onNestedPreScroll consumes vertical deltas to
 * shrink or grow the margin before the child scrolls, and onNestedPreFling turns a fling into a
 * 250 ms animated snap chosen by getFlingAnimTargetSlide. Each change made through setSlideValue
 * passes the current value and the three bounds to the registered listener. The margin is read
 * from and written to FrameLayout.LayoutParams, so the view must sit in a parent that supplies
 * those.
 */
package com.ixvitra.edu.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;

public class CoverSlideTop2 extends FrameLayout {
    private static final String TAG = CoverSlideTop.class.getSimpleName();

    /**
     * Lower snap target for the helpers below; the clamp in onNestedPreScroll uses the literal 0
     * for the same bound.
     */
    private float mMinSlideValue=0;
    /**
     * Until setMaxSlideValue is called this is Float.MAX_VALUE, so the clamp in onNestedPreScroll
     * and the fling bound are effectively open above.
     */
    private float mMaxSlideValue=Float.MAX_VALUE;
    /**
     * -1 marks that there is no middle stop; both snap helpers test for -1 and then choose only
     * between min and max.
     */
    private float mMiddleSlideValue=-1;
    private ArrayList<Float> mSlideNodeValues = new ArrayList<>();

    /**
     * Receives the current slide value together with min, middle (-1 when absent) and max.
     */
    public interface SlideChangeListener{
        void onSlideChange(float cur,float min,float middle,float max);
    }

    // Fling
    private ViewConfiguration mViewConfig;
    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mMaximumVelocity;

    GestureDetectorCompat detector;


    public CoverSlideTop2(@NonNull Context context) {
        super(context);
        initView(context,null);
    }

    public CoverSlideTop2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public CoverSlideTop2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    /**
     * Reads the device's scaled maximum fling velocity and creates the scroller that startFling
     * drives; attrSet is not read.
     */
    private void initView(Context context,AttributeSet attrSet) {
        // Fling
        mVelocityTracker = VelocityTracker.obtain();
        mViewConfig = ViewConfiguration.get(getContext());
        mMaximumVelocity = mViewConfig.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(getContext());
    }

    public void setMaxSlideValue(float maxSlideValue) {
        mMaxSlideValue = maxSlideValue;
    }

    public float getMaxSlideValue() {
        return mMaxSlideValue;
    }

    public void addSlideNode(float node){
        mSlideNodeValues.add(node);
    }

    /***
     * 获取在fling惯性滑动后，最终对齐到的分界点
     */
    private float getFlingAnimTargetSlide(float velocityY){
        // Positive velocity moves toward max and negative toward min, each only as far as the next
        // stop; zero velocity returns the current value. Example with min 0, middle 300, max 600:
        // a positive velocity from 200 gives 300 and from 400 gives 600, while a negative velocity
        // from 400 gives 300 and from 300 gives 0. A value above max is returned unchanged.
        float ret = getSlideValue();
        if(velocityY>0) {
            //底部区域
            if (mMiddleSlideValue==-1){
                ret = mMaxSlideValue;
            }else{
                if (ret<mMiddleSlideValue){
                    ret = mMiddleSlideValue;
                }else if (ret>=mMiddleSlideValue){
                    if (ret<=mMaxSlideValue){
                        ret = mMaxSlideValue;
                    }
                }
            }
        }else if (velocityY<0){
            if (mMiddleSlideValue==-1){
                ret = mMinSlideValue;
            }else{
                if (ret<=mMiddleSlideValue){
                    ret = mMinSlideValue;
                }else if (ret>mMiddleSlideValue){
                    if (ret<=mMaxSlideValue){
                        ret = mMiddleSlideValue;
                    }
                }
            }
        }
        return ret;
    }

    /***
     * 获取拖拽结束后 滑动将要到达的分界点
     */
    private float getMoveAnimTargetSlide(float velocityY) {
        // Picks the stop a drag ends at using one-third thresholds measured from the side the
        // motion starts from. Example with no middle stop, min 0 and max 600: with positive
        // velocity the threshold is 200, so 150 returns to 0 and 250 goes to 600; with negative
        // velocity it is 400, so 450 stays at 600 and 350 goes to 0. Zero velocity keeps the
        // current value.
        float ret = getSlideValue();
        if(velocityY>0) {
            //底部区域
            if (mMiddleSlideValue==-1){
                //没有中间分界点
                float threshold = mMinSlideValue + (mMaxSlideValue-mMinSlideValue)/3;
                if (ret<threshold){
                    ret = mMinSlideValue;
                }else{
                    ret = mMaxSlideValue;
                }
            }else{
                // With min 0, middle 300 and max 600 the thresholds are 100 and 400: below 100
                // snaps to 0, 100 up to just under 400 snaps to 300, and 400 or more snaps to 600.
                float middleThreshold = mMinSlideValue + (mMiddleSlideValue-mMinSlideValue)/3;
                float BottomThreshold = mMiddleSlideValue + (mMaxSlideValue-mMiddleSlideValue)/3;
                if (ret<middleThreshold){
                    //到达顶部
                    ret = mMinSlideValue;
                }else if (ret>=middleThreshold){
                    if (ret<BottomThreshold){
                        ret = mMiddleSlideValue;
                    }else{
                        ret = mMaxSlideValue;
                    }
                }else{
                    ret = mMaxSlideValue;
                }
            }
        }else if (velocityY<0){
            if (mMiddleSlideValue==-1){
                float threshold = mMaxSlideValue - (mMaxSlideValue-mMinSlideValue)/3;
                if (ret>threshold){
                    ret = mMaxSlideValue;
                }else{
                    ret = mMinSlideValue;
                }
            }else{
                // Mirror of the positive case: with min 0, middle 300 and max 600 the thresholds
                // are 500 and 200, so above 500 stays at 600, above 200 up to 500 goes to 300, and
                // 200 or less goes to 0.
                float middleThreshold = mMaxSlideValue - (mMaxSlideValue-mMiddleSlideValue)/3;
                float topThreshold = mMiddleSlideValue - (mMiddleSlideValue-mMinSlideValue)/3;
                if (ret>middleThreshold){
                    ret = mMaxSlideValue;
                }else if (ret<=middleThreshold){
                    if (ret>topThreshold){
                        ret = mMiddleSlideValue;
                    }else{
                        ret = mMinSlideValue;
                    }
                }else{
                    ret = mMinSlideValue;
                }
            }
        }
        return ret;
    }

    public float getSlideValue(){
        // The slide value is the top margin, so FrameLayout.LayoutParams must already be set; the
        // margin is an int, so any fraction written earlier is gone.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        return layoutParams.topMargin;
    }

    public void setSlideValue(float value){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Truncated to int for the margin, while the listener below still receives the unrounded
        // float.
        layoutParams.topMargin = (int) value;
        setLayoutParams(layoutParams);
        this.requestLayout();

        if (mSlideChangeListener!=null){
            mSlideChangeListener.onSlideChange(value,mMinSlideValue,mMiddleSlideValue,mMaxSlideValue);
        }
    }

    /***
     * 平滑滑动
     * @param start 起始位置
     * @param end 目标位置
     */
    private void startSlide(float start,float end){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // With a single value the animator runs from 0 to end-start, so start plus the animated
        // value carries the margin from start to end; every frame goes through setSlideValue and
        // so notifies the listener.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(end-start);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                setSlideValue(start+animatedValue);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        valueAnimator.start();
    }



    private void startFling(float velocityY){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        Log.d(TAG, "startFling: params.topMargin:"+layoutParams.topMargin+" mMaxSlideValue:"+mMaxSlideValue);
        // X stays fixed at 0 and y is bounded between 0 and max, so the fling cannot leave the
        // slide range; the default Float.MAX_VALUE becomes Integer.MAX_VALUE in the int cast.
        mScroller.fling(0,layoutParams.topMargin,0,(int)velocityY,0,0,0,(int) mMaxSlideValue);
        ViewCompat.postOnAnimation(this,flingRunnable);
    }

    /**
     * Advances the fling one frame at a time: while the scroller still reports motion it writes
     * the current y into the top margin and reposts itself for the next animation frame. It writes
     * the margin directly, so unlike setSlideValue it does not notify the listener.
     */
    Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()){
                int currY = mScroller.getCurrY();
                if (true){
                    Log.d(TAG, "flingRunnable: currY:"+currY);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.topMargin = currY;
                setLayoutParams(layoutParams);
                ViewCompat.postOnAnimation(CoverSlideTop2.this,flingRunnable);
            }
        }
    };



    public float getMiddleSlideValue() {
        return mMiddleSlideValue;
    }

    public void setMiddleSlideValue(float middleSlideValue) {
        mMiddleSlideValue = middleSlideValue;
    }


    //----------------------------------------------------------------------------------------------
    private CoverSlideTop.SlideChangeListener mSlideChangeListener = null;

    public CoverSlideTop.SlideChangeListener getSlideChangeListener() {
        return mSlideChangeListener;
    }

    public void setSlideChangeListener(CoverSlideTop.SlideChangeListener slideChangeListener) {
        mSlideChangeListener = slideChangeListener;
    }

    /**
     * Margin captured when a vertical nested scroll starts and the running margin that
     * onNestedPreScroll updates; both are -1 until a scroll begins.
     */
    int mStartScrollValue = -1;
    int mCurScrollValue = -1;
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are accepted; on acceptance both tracked values reset to
        // the current margin, so later deltas start from it.
        boolean handled =  (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL)!=0;
        if (handled){
            mCurScrollValue = mStartScrollValue = (int) getSlideValue();
        }else{
            mStartScrollValue = -1;
        }
        return handled;
    }

    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Positive dy hides the cover while any margin remains; negative dy shows it only while it
        // is below max and once the child can no longer scroll up, so the list returns to its own
        // top first.
        boolean hideTop = (dy > 0 && getSlideValue() > 0);
        boolean canScrollV = target.canScrollVertically(-1);
        boolean showTop = (dy < 0  && getSlideValue() < mMaxSlideValue && !target.canScrollVertically(-1));
        if(hideTop||showTop){
            // The value is subtracted because a positive dy (finger moving up) must shrink the top
            // margin, which stays within 0..mMaxSlideValue.
            mCurScrollValue = (int) Math.max(0, Math.min(mMaxSlideValue, mCurScrollValue - dy));
            // Example: with margin 300 and max 600, dy 40 gives 260, and dy -400 gives 600 after
            // the clamp.
            setSlideValue(mCurScrollValue);
            if (true){
                Log.d(TAG, "onNestedPreScroll: dy:"+dy+" showTop:"+showTop+" hiddenTop:"+hideTop+"canScrollVertically:"+canScrollV+" mCurScrollValue:"+mCurScrollValue);
            }
            // The whole dy is reported as consumed, so the child does not also scroll in the same
            // step.
            consumed[1] = dy;
        }
    }

    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // A fling while the cover stands between 0 and max snaps it to the next stop; a positive
        // velocityY (finger moving up) heads toward 0. Otherwise the child flings on its own.
        float slide = getSlideValue();
        if (slide <= 0 || slide >= mMaxSlideValue) {
            return false;
        }
        // velocityY is negated because getFlingAnimTargetSlide treats positive as toward max.
        // Example: no middle stop, margin 200 and velocityY 1000 give -1000 and so a snap to 0;
        // returning true keeps the child from flinging too.
        startSlide(slide, getFlingAnimTargetSlide(-velocityY));
        return true;
    }
}
