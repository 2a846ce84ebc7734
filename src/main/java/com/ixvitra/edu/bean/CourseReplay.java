/*
 * Groups a session's id, title and replay playback fields into a serializable object. The full
 * constructor sets all six fields; the empty one leaves the strings null and fm 0.
 */
package com.ixvitra.edu.bean;

import java.io.Serializable;

/**
 * 课程回放信息
 */
public class CourseReplay implements Serializable {
    /** 课次ID */
    public String schedule_id;
    public String title;

    /** 直播回放相关参数 */
    public String play_url;
    public String file_id;
    public String psign;
    public int fm;

    public CourseReplay(String schedule_id, String title, String play_url, String file_id,
                        String psign, int fm) {
        this.schedule_id = schedule_id;
        this.title = title;
        this.play_url = play_url;
        this.file_id = file_id;
        this.psign = psign;
        this.fm = fm;
    }

    public CourseReplay() {
    }
}
