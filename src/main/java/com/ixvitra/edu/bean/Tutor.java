/*
 * Holds a tutor's short name and photo, the same fields as Teacher but not serializable.
 */
package com.ixvitra.edu.bean;

public class Tutor {
    public String short_name;

    /** 导师头像 */
    public String photo;
}
