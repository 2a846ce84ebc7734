/*
 * Describes a playable video: app id, title, cover, duration, file id, a single address, and a
 * list of titled alternative-bitrate addresses with an integer playDefaultIndex.
 */
package com.ixvitra.player.expand.model.entity;

import java.util.List;

public class VideoModel {
    public int appid;
    //视频标题
    public String title;
    //视频封面图
    public String placeholderImage;
    //视频播放时长
    public int duration;

    //vod视频文件id
    public String fileid;

    //视频播放地址
    public String videoURL;

    //多码率视频地址
    public List<VideoPlayerURL> multiVideoURLs;
    public int playDefaultIndex;

    /**
     * Pairs a display title with one playback address as an entry of multiVideoURLs.
     */
    public static class VideoPlayerURL {
        public String title;
        public String url;

        public VideoPlayerURL() {

        }

        public VideoPlayerURL(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public String toString() {
            return "SuperPlayerUrl{" +
                    "title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
