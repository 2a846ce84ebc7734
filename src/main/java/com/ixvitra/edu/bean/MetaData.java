/*
 * Holds placeholder images for the student, course and tutor lists, two agreement strings and
 * tugecao.
 */
package com.ixvitra.edu.bean;

public class MetaData {
    // 初始化学生列表图片
    public String init_student_img;
    // 初始化课程列表图片
    public String init_course_img;
    // 初始化导师列表图片
    public String init_tutor_img;

    public String s_privacy_agreement;
    public String s_user_agreement;

    public String tugecao;
}
