/*
 * ViewPager subclass whose constructors both call setup(), and whose setData takes a course list;
 * both bodies are empty, so all paging comes from the ViewPager base and the adapter callers give
 * it.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.ixvitra.edu.bean.Course;

import java.util.ArrayList;

public class AllCourseTypeViewPager extends ViewPager {

    public AllCourseTypeViewPager(Context context) {
        super(context);
        setup();
    }

    public AllCourseTypeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
    }

    public void setData(ArrayList<Course> courses){

    }


}
