/*
 * Carries one course's listing data, its tutors and its time range as a serializable object.
 * getFormatTimeText turns the millisecond timestamps into a dotted date range for display. The two
 * constructors fill the same fields, and only the second also sets id.
 */
package com.ixvitra.edu.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 辅导报名详情页返回
 */
public class Course implements Serializable {
    public int id;
    public String rpid;
    public String name;
    public String type;
    /**
     * start_time and end_time are epoch milliseconds, since they go straight into new Date;
     * getFormatTimeText treats zero or less as unset.
     */
    public long start_time;
    public long end_time;
    public int total_hours;
    public int class_hourse;

    /**
     * 上课总次数
     */
    public String pnum;
    /**
     * 当前已上课次数
     */
    public String p_count;

    /**
     * 课程类型 1-免费 2-秒杀 3-限时折扣
     */
    public String course_type;
    public int course_type_code;
    /**
     * 课程封面图
     */
    public String cover_url;
    /**
     * Stored by reference: both constructors keep the caller's list rather than copying it.
     */
    public ArrayList<Teacher> tutorList;
    public String feature;
    /** 1=打开 0=关闭 */
    public int is_vc;
    public int is_zoom;

    /** 格式化时间显示 */
    public String getFormatTimeText() {
        StringBuilder timeSb = new StringBuilder();
        // SimpleDateFormat uses the device's default time zone, so the same timestamp can show a
        // different day on devices in other zones.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

        // Each bound is appended only when positive. Both set gives start-end in yyyy.MM.dd form,
        // only end set gives a leading dash before the end date, and neither set gives an empty
        // string.
        if (this.start_time > 0) {
            timeSb.append(sdf.format(new Date(this.start_time)));
        }
        if (this.end_time > 0) {
            timeSb.append("-").append(sdf.format(new Date(this.end_time)));
        }

        return timeSb.toString();
    }

    public Course() {
    }

    /**
     * Leaves id at its default of 0; use the other constructor when the id is known.
     */
    public Course(String rpid, String name, String type, long start_time, long end_time, int total_hours,
                  int class_hourse, String course_type, int course_type_code, String cover_url,
                  ArrayList<Teacher> tutorList) {
        this.rpid = rpid;
        this.name = name;
        this.type = type;
        this.start_time = start_time;
        this.end_time = end_time;
        this.total_hours = total_hours;
        this.class_hourse = class_hourse;
        this.course_type = course_type;
        this.course_type_code = course_type_code;
        this.cover_url = cover_url;
        this.tutorList = tutorList;
    }

    public Course(int id, String rpid, String name, String type, long start_time, long end_time, int total_hours,
                  int class_hourse, String course_type, int course_type_code, String cover_url,
                  ArrayList<Teacher> tutorList) {
        this.id = id;
        this.rpid = rpid;
        this.name = name;
        this.type = type;
        this.start_time = start_time;
        this.end_time = end_time;
        this.total_hours = total_hours;
        this.class_hourse = class_hourse;
        this.course_type = course_type;
        this.course_type_code = course_type_code;
        this.cover_url = cover_url;
        this.tutorList = tutorList;
    }
}
