/*
 * Callbacks the schedule presenter uses for a month's schedule, one day's course items with their
 * date, and errors.
 */
package com.ixvitra.edu.presenter;

import com.ixvitra.edu.bean.CourseItem;
import com.ixvitra.edu.bean.CourseScheduleItem;

import java.util.ArrayList;

public interface CourseScheduleView {
    void onGetCourseScheduleData(ArrayList<CourseScheduleItem> data);

    void onGetCourseItemData(String date, ArrayList<CourseItem> data);

    void onError(String code, String msg);
}
