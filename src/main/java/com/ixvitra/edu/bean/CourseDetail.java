/*
 * Pairs a course's basic information with its list of scheduled sessions.
 */
package com.ixvitra.edu.bean;

import java.util.ArrayList;

public class CourseDetail {
    /** 课程基础信息 */
    public CourseBaseInfo courseInfo;
    /** 课程课次信息 */
    public ArrayList<CourseItem> scheduleList;
}
