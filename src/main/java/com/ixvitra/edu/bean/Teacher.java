/*
 * A serializable tutor entry that holds a short name and an avatar photo.
 */
package com.ixvitra.edu.bean;

import java.io.Serializable;

/**
 * 课程导师
 */
public class Teacher implements Serializable {
    public String short_name;

    /** 导师头像 */
    public String photo;
}
