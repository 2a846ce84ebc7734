package com.ixvitra.player.expand.model.entity;

/**
 * 视频信息实体
 */
public class VideoInfo {
    /**
     * This is a separate class from the page-jump VideoInfo in business.bean, and it is not
     * Serializable.
     */
    public String fileId;   //视频文件id号
    public String name;     //视频名称
    public int duration;    //视频时长
    public int size;        //视频大小
    public long createTime; //上传时间
    public String coverUrl; //封面图片
}
