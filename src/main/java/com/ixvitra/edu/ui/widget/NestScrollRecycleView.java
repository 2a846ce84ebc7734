/*
 * A RecyclerView that decides, touch by touch, when its CoverSlideTop ancestor may take over a
 * vertical drag. On ACTION_DOWN it finds the nearest such ancestor and stops it from intercepting.
 * On ACTION_MOVE, once the finger is past the touch slop and either the ancestor is no longer at
 * top 0 or the list sits at its own top without an upward drag, it lets the ancestor intercept
 * again and rewrites the event as a down. Every event then goes to RecyclerView's normal dispatch.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class NestScrollRecycleView extends RecyclerView {
    private static final String TAG = "NestScrollRecycleView";
    public NestScrollRecycleView(@NonNull Context context) {
        super(context);
    }

    public NestScrollRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestScrollRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Set on each down; ACTION_MOVE dereferences it, so the list must sit inside a CoverSlideTop.
     */
    CoverSlideTop mParentScroll;
    float mDownY;
    float mLastY;
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getAction();
        // Raw screen Y keeps distances correct while the ancestor moves this view.
        float action_y = e.getRawY();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                mDownY = action_y;
                mLastY = mDownY;
                ViewParent viewParent = getParent();
                while(viewParent!=null){
                    if (viewParent instanceof CoverSlideTop){
                        viewParent.requestDisallowInterceptTouchEvent(true);
                        mParentScroll = (CoverSlideTop) viewParent;
                        break;
                    }else{
                        viewParent = viewParent.getParent();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive dy means the finger moved down since the previous event.
                float dy = action_y-mLastY;
                int scrollRange = computeVerticalScrollRange();
                int top = computeVerticalScrollOffset();
                if (mParentScroll.getTop()==0) {//列表已经到顶部
                    if (top > 0) {
                        //列表未滚动到最顶部
                    } else {
                        // Here top is 0 or less; with top 0 this passes unless the finger is
                        // moving up, so an upward drag at the top keeps scrolling the list.
                        if (top != 0 || !(dy<0)) {
                            //已经到达列表顶部，列表已不能继续滚动了
                            ViewConfiguration configuration = ViewConfiguration.get(getContext());
                            int touchSlop = configuration.getScaledTouchSlop();
                            // Example: with a touch slop of 16 px, a finger 20 px from the down
                            // point hands over and one 10 px away does not.
                            if (Math.abs(action_y-mDownY)>=touchSlop){
                                // Turning the move into a down restarts RecyclerView's gesture
                                // from this point, and lifting the disallow flag lets the ancestor
                                // intercept the events that follow.
                                e.setAction(MotionEvent.ACTION_DOWN);
                                mParentScroll.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                }else{
                    //列表未滚动到最顶部，视图已经滚出屏幕
                    ViewConfiguration configuration = ViewConfiguration.get(getContext());
                    int touchSlop = configuration.getScaledTouchSlop();
                    if (Math.abs(action_y-mDownY)>=touchSlop){
                        e.setAction(MotionEvent.ACTION_DOWN);
                        mParentScroll.requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Updated on every move so dy measures the step since the last event rather than
                // since the down.
                mLastY = action_y;
                break;
            default:

                break;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }
}
