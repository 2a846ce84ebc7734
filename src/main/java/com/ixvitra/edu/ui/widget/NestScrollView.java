/*
 * Coordinates vertical drags between this ScrollView and the nearest enclosing CoverSlideTop. On
 * each down it finds that ancestor and asks it not to intercept. On each mostly vertical move it
 * decides whether the move still belongs to this view or should go back to the ancestor, then
 * hands the event to ScrollView. The ancestor found on the down is kept in mParentScroll for the
 * moves that follow, so a down must reach this view before any move.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ScrollView;

public class NestScrollView extends ScrollView {
    private final static String TAG = "NestScrollView";
    CoverSlideTop mParentScroll;
    float mDownX;
    float mDownY;
    float mLastX;
    float mLastY;
    public NestScrollView(Context context) {
        super(context);
    }

    public NestScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getRawY();
        float x = ev.getRawX();
        if(action == MotionEvent.ACTION_DOWN){
            // Raw screen coordinates are used, so the deltas stay in screen space even while this
            // view or its parent moves.
            mDownY = y;
            mLastY = y;
            mDownX = x;
            mLastX = x;
            // Walk up the hierarchy to the first CoverSlideTop. If there is none, the walk ends at
            // null and mParentScroll keeps its earlier value.
            ViewParent parent = getParent();
            while(parent!=null){
                if(parent instanceof CoverSlideTop){
                    parent.requestDisallowInterceptTouchEvent(true);
                    mParentScroll = (CoverSlideTop) parent;
                    break;
                }else{
                    parent = parent.getParent();
                }
            }
        }else if(action == MotionEvent.ACTION_MOVE){
            float dy = y - mLastY;
            float dx = x - mLastX;
            // Only moves whose vertical change exceeds the horizontal change are judged. Other
            // moves pass through unchanged, and the last positions are updated either way.
            if(Math.abs(dy)>Math.abs(dx)){
                this.computeVerticalScrollRange();
                int offset = this.computeVerticalScrollOffset();
                // While the CoverSlideTop sits at top 0, this view keeps the move if it is
                // scrolled down (offset > 0), or if it is at its top with the finger moving up (dy
                // < 0). For example, offset 0 with dy = +12 releases the move.
                if(mParentScroll.getTop()==0){
                    if(offset>0 || (offset==0 && dy<0)){
                        // this view can still scroll itself, keep the event
                    }else{
                        // Relabelling the move as a down makes ScrollView begin a fresh gesture
                        // instead of scrolling by this delta, and the parent is again allowed to
                        // intercept.
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        mParentScroll.requestDisallowInterceptTouchEvent(false);
                    }
                }else{
                    // When the CoverSlideTop is not at top 0, every vertical move is released to
                    // it.
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    mParentScroll.requestDisallowInterceptTouchEvent(false);
                }
            }
            mLastY = y;
            mLastX = x;
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
