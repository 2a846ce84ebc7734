/*
 * Models one scheduled session of a course, with its live status, replay state, tutors and
 * evaluation fields, and can be passed between Android components as a Parcelable. A Parcel has no
 * field names, so the Parcel constructor and writeToParcel must read and write the same fields in
 * the same order. CREATOR is the entry point Android uses to rebuild instances. getStatusName maps
 * the status code to a Chinese label, and getClassTimeText formats the start and end timestamps as
 * an hour range.
 */
package com.ixvitra.edu.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 课次详情
 */
public class CourseItem implements Parcelable {
    /** 未开始 */
    public static final String COURSE_STATUS_UNSTART = "0";
    /** 直播中 */
    public static final String COURSE_STATUS_STARTING = "1";
    /** 已结束 */
    public static final String COURSE_STATUS_END = "2";
    /** 导师暂时离开 */
    public static final String COURSE_STATUS_TEACHER_LEAVE = "3";

    /**
     * These are compared against video_status, not status, so they can reuse the codes "0" to "2"
     * without clashing with the course status constants.
     */
    public static final String VIDEO_STATUS_UNSTART = "0";
    public static final String VIDEO_STATUS_TRANSING = "1";
    public static final String VIDEO_STATUS_TRANS_SUCCESS = "2";

    /** 课次ID */
    public String schedule_id;
    /** 课次标题 */
    public String title;
    /** 上课开始时间 */
    public long class_time_start;
    /** 上课结束时间 */
    public long class_time_end;

    /**
     * 上课周数与课程类型
     */
    public String class_week;

    /**
     * 课程状态 0-未开始 1-直播中 2-已结束 3-导师暂时离开
     */
    public String status;

    /** 回放状态 0-未开始转码 1-转码中 2-转码完成（可播放） */
    public String video_status;

    /**
     * 课程回放播放地址
     */
    public String play_url;

    /** 课程名 */
    public String course_name;

    // -----------------辅导报名详情参数--------------------

    /** 导师名字拼接,多个导师用/分开 */
    public String tutor_names;
    // 课次对应的导师id集合
    public ArrayList<String> ttids;
    /** 是否提交评价 */
    public String is_eval_temp;
    /** 评价链接 */
    public String evaluate_url;

    /** 是否评价 */
    public int is_evaluate;
    public int fm;
    public String file_id;
    public String psign;

    /** 课次序号 */
    public int scheduleIndex;

    /**
     * Unlike the other fields this one is private, so other code reaches it only through
     * getLive_type and setLive_type; it is still carried through the Parcel.
     */
    private int live_type;

    /**
     * Calling equals on the constant means a null status falls through every branch without
     * throwing. Null and any unknown code, such as "4", both return an empty string.
     */
    public String getStatusName() {
        if (COURSE_STATUS_UNSTART.equals(status)) {
            return "未开始";
        } else if (COURSE_STATUS_STARTING.equals(status)) {
            return "直播中";
        } else if (COURSE_STATUS_END.equals(status)) {
            return "已结束";
        } else if (COURSE_STATUS_TEACHER_LEAVE.equals(status)) {
            return "导师暂时离开";
        }

        return "";
    }


    /**
     * Only the hour and minute of each timestamp are shown, so a session from 23:30 to 01:00 on
     * the next day renders as 23:30-01:00 with no day. An unset value of 0 renders as the epoch
     * time in the device's default zone.
     */
    public String getClassTimeText() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads.
        return sdf.format(new Date(this.class_time_start)) + "-" +
                sdf.format(new Date(this.class_time_end));
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or every later value is read from the wrong slot.
     */
    protected CourseItem(Parcel in) {
        schedule_id = in.readString();
        title = in.readString();
        class_time_start = in.readLong();
        class_time_end = in.readLong();
        class_week = in.readString();
        status = in.readString();
        video_status = in.readString();
        play_url = in.readString();
        course_name = in.readString();
        tutor_names = in.readString();
        // When writeStringList was given null, createStringArrayList returns null, so ttids comes
        // back null rather than empty.
        ttids = in.createStringArrayList();
        is_eval_temp = in.readString();
        evaluate_url = in.readString();
        is_evaluate = in.readInt();
        fm = in.readInt();
        file_id = in.readString();
        psign = in.readString();
        scheduleIndex = in.readInt();
        live_type = in.readInt();
    }

    /**
     * Writes the same fields as the Parcel constructor, in matching order. flags is not consulted
     * because no field is itself a Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schedule_id);
        dest.writeString(title);
        dest.writeLong(class_time_start);
        dest.writeLong(class_time_end);
        dest.writeString(class_week);
        dest.writeString(status);
        dest.writeString(video_status);
        dest.writeString(play_url);
        dest.writeString(course_name);
        dest.writeString(tutor_names);
        dest.writeStringList(ttids);
        dest.writeString(is_eval_temp);
        dest.writeString(evaluate_url);
        dest.writeInt(is_evaluate);
        dest.writeInt(fm);
        dest.writeString(file_id);
        dest.writeString(psign);
        dest.writeInt(scheduleIndex);
        dest.writeInt(live_type);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild items from a Parcel and to size arrays of them, for example
     * when a list of CourseItem is passed in an Intent.
     */
    public static final Creator<CourseItem> CREATOR = new Creator<CourseItem>() {
        @Override
        public CourseItem createFromParcel(Parcel in) {
            return new CourseItem(in);
        }

        @Override
        public CourseItem[] newArray(int size) {
            return new CourseItem[size];
        }
    };

    /**
     * Apart from getTutor_names, the accessors below read and write the public fields directly and
     * add no checks.
     */
    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getClass_time_start() {
        return class_time_start;
    }

    public void setClass_time_start(long class_time_start) {
        this.class_time_start = class_time_start;
    }

    public long getClass_time_end() {
        return class_time_end;
    }

    public void setClass_time_end(long class_time_end) {
        this.class_time_end = class_time_end;
    }

    public String getClass_week() {
        return class_week;
    }

    public void setClass_week(String class_week) {
        this.class_week = class_week;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    /**
     * Maps a null tutor_names to an empty string so callers can display or concatenate it without
     * a null check; the field itself stays null.
     */
    public String getTutor_names() {
        if (this.tutor_names == null) {
            return "";
        }

        return this.tutor_names;
    }

    public void setTutor_names(String tutor_names) {
        this.tutor_names = tutor_names;
    }

    public ArrayList<String> getTtids() {
        return ttids;
    }

    public void setTtids(ArrayList<String> ttids) {
        this.ttids = ttids;
    }

    public String getIs_eval_temp() {
        return is_eval_temp;
    }

    public void setIs_eval_temp(String is_eval_temp) {
        this.is_eval_temp = is_eval_temp;
    }

    public String getEvaluate_url() {
        return evaluate_url;
    }

    public void setEvaluate_url(String evaluate_url) {
        this.evaluate_url = evaluate_url;
    }

    public int getIs_evaluate() {
        return is_evaluate;
    }

    public void setIs_evaluate(int is_evaluate) {
        this.is_evaluate = is_evaluate;
    }

    public int getFm() {
        return fm;
    }

    public void setFm(int fm) {
        this.fm = fm;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getPsign() {
        return psign;
    }

    public void setPsign(String psign) {
        this.psign = psign;
    }

    public int getScheduleIndex() {
        return scheduleIndex;
    }

    public void setScheduleIndex(int scheduleIndex) {
        this.scheduleIndex = scheduleIndex;
    }

    public int getLive_type() {
        return live_type;
    }

    public void setLive_type(int live_type) {
        this.live_type = live_type;
    }
}
