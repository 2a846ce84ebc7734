/*
 * Receives courses whose is_vc is not 1, or a bare failure signal.
 */
package com.ixvitra.edu.presenter;

import com.ixvitra.edu.bean.Course;

import java.util.ArrayList;

public interface LiveCourseView extends TypeCourseView {
    void onGetLiveCourseSuccess(ArrayList<Course> data);
    void onGetLiveCourseFail();
}
