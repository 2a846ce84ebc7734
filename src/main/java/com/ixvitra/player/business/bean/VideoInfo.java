/*
 * Serializable bundle of a title, media address and cover address, with flags for local and audio
 * sources, used when jumping between pages.
 */
package com.ixvitra.player.business.bean;

import java.io.Serializable;

/**
 * 页面跳转用的封装对象
 */
public class VideoInfo implements Serializable {
    public String title;//标题
    public String file_url;//视频地址
    public String cover_url;//封面图片
    public boolean isLocal = false;//是否为本地资源
    public boolean isAudio = false;//是否为音频

    /**
     * Leaves both flags false, so a default instance describes a remote video.
     */
    public VideoInfo() {
    }

    public VideoInfo(String title, String file_url, String cover_url, boolean isLocal, boolean isAudio) {
        this.title = title;
        this.file_url = file_url;
        this.cover_url = cover_url;
        this.isLocal = isLocal;
        this.isAudio = isAudio;
    }
}
