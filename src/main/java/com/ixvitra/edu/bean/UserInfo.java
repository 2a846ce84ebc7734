/*
 * Holds a user's profile, from nickname and avatar through location ids and education stage to
 * userSig and phone, and moves it between Android components as a Parcelable. The copy constructor
 * clones another instance field by field. The Parcel constructor and writeToParcel keep the same
 * order across all 14 fields, and toString prints every one of them.
 */
package com.ixvitra.edu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 */
public class UserInfo implements Parcelable {
    /** 昵称 */
    public String nickname;
    /** 头像 */
    public String avatar;
    /** 姓名 */
    public String name;
    /** 性别 */
    public String gender;
    /** 国家 */
    public String country;
    /** 省份 */
    public String province_id;
    /** 城市 */
    public String city_id;
    /** 区县 */
    public String area_id;

    /** 教育阶段 1小学，2.初中，3.高中，4大学 */
    public String etype;
    /** 学校 */
    public String school;
    /** 专业 */
    public String major;
    /** 当前年级 */
    public String current_grade;
    public String userSig;
    public String phone;

    @Override
    public String toString() {
        // userSig and phone are included verbatim, so logging this string writes them out too; a
        // null field prints as the text null.
        return "UserInfo{" +
                "nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", country='" + country + '\'' +
                ", province_id='" + province_id + '\'' +
                ", city_id='" + city_id + '\'' +
                ", area_id='" + area_id + '\'' +
                ", etype='" + etype + '\'' +
                ", school='" + school + '\'' +
                ", major='" + major + '\'' +
                ", current_grade='" + current_grade + '\'' +
                ", userSig='" + userSig + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }

    public UserInfo() {
    }

    /**
     * A null source leaves every field null instead of throwing. All fields are immutable strings,
     * so assigning them gives an independent copy: a later change to a field on either object does
     * not affect the other.
     */
    public UserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        this.nickname = userInfo.nickname;
        this.avatar = userInfo.avatar;
        this.name = userInfo.name;
        this.gender = userInfo.gender;
        this.country = userInfo.country;
        this.province_id = userInfo.province_id;
        this.city_id = userInfo.city_id;
        this.area_id = userInfo.area_id;
        this.etype = userInfo.etype;
        this.school = userInfo.school;
        this.major = userInfo.major;
        this.current_grade = userInfo.current_grade;
        this.userSig = userInfo.userSig;
        this.phone = userInfo.phone;
    }

    /**
     * Reads the 14 strings in the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later field shifts.
     */
    protected UserInfo(Parcel in) {
        nickname = in.readString();
        avatar = in.readString();
        name = in.readString();
        gender = in.readString();
        country = in.readString();
        province_id = in.readString();
        city_id = in.readString();
        area_id = in.readString();
        etype = in.readString();
        school = in.readString();
        major = in.readString();
        current_grade = in.readString();
        userSig = in.readString();
        phone = in.readString();
    }

    /**
     * Android calls this to rebuild a UserInfo from a Parcel, for example from an Intent extra,
     * and to create arrays of the right size.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Returns 0 because only strings are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor. A null written by writeString comes back as
     * null from readString, so null fields survive the trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeString(country);
        dest.writeString(province_id);
        dest.writeString(city_id);
        dest.writeString(area_id);
        dest.writeString(etype);
        dest.writeString(school);
        dest.writeString(major);
        dest.writeString(current_grade);
        dest.writeString(userSig);
        dest.writeString(phone);
    }
}
