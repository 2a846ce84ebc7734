/*
 * Carries one course video's id, title, video address, cover image address and handout address
 * between Android components as a Parcelable.
 */
package com.ixvitra.player.business.bean;

import android.os.Parcel;
import android.os.Parcelable;

//课程视频对象
public class VcCourseVideo implements Parcelable {
    public String pid;
    public String name;//标题
    public String file_url;//视频地址
    public String cover_url;//封面图片
    public String course_paper;//课程讲义地址

    /**
     * Reads the five strings in exactly the order writeToParcel writes them; reordering one side
     * without the other puts values into the wrong fields.
     */
    protected VcCourseVideo(Parcel in) {
        pid = in.readString();
        name = in.readString();
        file_url = in.readString();
        cover_url = in.readString();
        course_paper = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pid);
        dest.writeString(name);
        dest.writeString(file_url);
        dest.writeString(cover_url);
        dest.writeString(course_paper);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel finds this static field by name to rebuild instances through the protected
     * constructor.
     */
    public static final Creator<VcCourseVideo> CREATOR = new Creator<VcCourseVideo>() {
        @Override
        public VcCourseVideo createFromParcel(Parcel in) {
            return new VcCourseVideo(in);
        }

        @Override
        public VcCourseVideo[] newArray(int size) {
            return new VcCourseVideo[size];
        }
    };
}
