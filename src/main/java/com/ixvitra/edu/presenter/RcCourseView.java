/*
 * Receives courses with is_vc 1 and prefixed URLs, or a bare failure signal.
 */
package com.ixvitra.edu.presenter;

import com.ixvitra.edu.bean.Course;

import java.util.ArrayList;

public interface RcCourseView extends TypeCourseView {
    void onGetRcCourseSuccess(ArrayList<Course> data);
    void onGetRcCourseFail();
}
