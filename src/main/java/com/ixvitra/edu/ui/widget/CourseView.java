/*
 * Wraps the main_course_top layout in a scroll view and reports whether it is scrolled to the top.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvitra.edu.R;

public class CourseView extends ScrollView {
    public CourseView(@NonNull Context context) {
        super(context);
        init();
    }

    public CourseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CourseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // A ScrollView holds a single direct child, so the inflated layout is attached as that one
        // child and nothing else may be added.
        LayoutInflater.from(getContext()).inflate(R.layout.main_course_top,this,true);
        FrameLayout frameLayout=(FrameLayout)findViewById(R.id.frameContent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    //判断是否滚动到顶部
    public boolean isScrollTop() {
        // True only at a zero vertical scroll offset; any downward scroll returns false.
        if (getScrollY() == 0)
            return true;
        return false;
    }
}
