/*
 * Wraps a course item for display; the constructor keeps only courseItem and ignores the download
 * info and the media info.
 */
package com.ixvitra.edu.download.common;

import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo;
import com.ixvitra.edu.bean.CourseItem;

public class DownloadViewData {
    public CourseItem courseData;


    public DownloadViewData(DownloadInfo downloadInfo, CourseItem courseItem, TXVodDownloadMediaInfo mediaInfo){
        this.courseData = courseItem;
    }
}
