/*
 * A course's base info; its only logic formats the start and end times, in epoch milliseconds, as
 * a date range.
 */
package com.ixvitra.edu.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 课程基础信息 (courseInfo of the course detail)
 */
public class CourseBaseInfo {
    public String name;
    public long start_time;
    public long end_time;
    public int total_hours;
    public int class_hourse;
    public ArrayList<Tutor> tutorList;

    /** 格式化时间显示: yyyy.MM.dd-yyyy.MM.dd, each bound only when set */
    public String getFormatTimeText() {
        // Uses the default locale and time zone. With only end_time set the text starts with "-";
        // with neither set it is empty.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        StringBuilder timeSb = new StringBuilder();
        if (start_time > 0) {
            timeSb.append(sdf.format(new Date(start_time)));
        }
        if (end_time > 0) {
            timeSb.append("-").append(sdf.format(new Date(end_time)));
        }
        return timeSb.toString();
    }
}
