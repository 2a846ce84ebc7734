/*
 * Holds the latest version's number, display name, download link, a forced-update flag and
 * is_show_brand.
 */
package com.ixvitra.edu.bean;

public class VersionInfo {
    /**
     * 1=强制更新 0=非强制更新
     */
    public int is_push;
    /**
     * 版本显示
     */
    public String v_name;
    /**
     * 下载链接
     */
    public String download_link;
    /**
     * 更新内容
     */
    public String icon;
    /**
     * 版本号
     */
    public int v_num;
    public String is_show_brand;
}
