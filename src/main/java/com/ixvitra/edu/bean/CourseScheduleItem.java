package com.ixvitra.edu.bean;

/**
 * 课程课次
 */
public class CourseScheduleItem {
    // 上课时间（精确到天）
    public long class_date;
}
