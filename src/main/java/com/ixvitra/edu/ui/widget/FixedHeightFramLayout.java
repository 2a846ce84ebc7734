/*
 * Lets its children take their full content height: onMeasure replaces the offered height with an
 * AT_MOST spec of the largest size a MeasureSpec can hold, 2^30-1.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FixedHeightFramLayout extends FrameLayout {

    public FixedHeightFramLayout(@NonNull Context context) {
        super(context);
    }

    public FixedHeightFramLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedHeightFramLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height limit is dropped, so the layout sizes itself to its content within
        // that very large bound.
        int h = MeasureSpec.makeMeasureSpec((1<<30)-1, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, h);
    }




}
