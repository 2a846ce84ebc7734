package com.ixvitra.player.expand.model;

import com.ixvitra.player.expand.model.entity.VideoInfo;

import java.util.List;

/**
 * 获取分类视频结果的回调接口
 */
public interface GetVideoInfoListListener {
    /**
     * 获取视频列表成功
     */
    void onGetVideoInfoList(List<VideoInfo> infoList);

    /**
     * 获取视频列表失败
     *
     * @param code 错误码
     */
    void onFail(int code);
}
