/*
 * Holds a live room's settings as one serializable object: status, lead times, camera, microphone
 * and beauty permissions, mute, chat and barrage switches, courseware dragging and a shared camera
 * id. It has no logic, so every value is read exactly as it was set.
 */
package com.ixvitra.edu.bean;

import java.io.Serializable;

public class LiveRoomSetting implements Serializable {
    /** 直播状态 */
    public int status;
    public int student_room_before;
    public int tutor_room_before;
    /** 导师是否允许开关头像摄像头 */
    public boolean is_tutor_on_camera;
    public boolean is_tutor_on_microphone;
    public boolean is_student_on_camere;
    public boolean is_student_on_microphone;
    /** 全体静音 */
    public boolean is_mute;
    /** 不允许发言消息 */
    public boolean not_send_message;
    /** 是否允许拖动课件进度条 */
    public boolean is_allowed_drag_class;
    /** 允许互动弹幕：0为打开 1为关闭 */
    public boolean is_student_barrage;
    /** 导师美颜：0可以开关 1不可以开关默认关闭 */
    public boolean is_tutor_beauty;
    /** 学生美颜：0可以开关 1不可以开关默认关闭 */
    public boolean is_student_beauty;
    /** 导师救场弹幕：0允许导师救场弹幕 1不允许导师救场弹幕 */
    public boolean is_tutor_barrage;
    /** 课次课件播放 */
    public int drag_class_time;
    /** 屏幕共享cameraid */
    public String shared_camera_aid;

}
