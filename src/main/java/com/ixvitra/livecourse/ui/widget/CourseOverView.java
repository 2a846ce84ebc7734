package com.ixvitra.livecourse.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Cover shown when the class is over; its title and buttons are laid out by the room's layout.
 */
public class CourseOverView extends ConstraintLayout {
    public CourseOverView(Context context) {
        super(context);
    }

    public CourseOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
        bringToFront();
    }
}
