/*
 * Stand-in for LiteAV's ITXVodDownloadListener (Tencent VOD download SDK), written for this
 * project's runs and tests: the callbacks of TXVodDownloadManager, all made on the main thread.
 */
package com.tencent.rtmp.downloader;

public interface ITXVodDownloadListener {

    void onDownloadStart(TXVodDownloadMediaInfo info);

    void onDownloadProgress(TXVodDownloadMediaInfo info);

    void onDownloadStop(TXVodDownloadMediaInfo info);

    void onDownloadFinish(TXVodDownloadMediaInfo info);

    /** Never called by the stand-in: it downloads single files, not encrypted HLS. */
    int hlsKeyVerify(TXVodDownloadMediaInfo info, String url, byte[] data);

    void onDownloadError(TXVodDownloadMediaInfo info, int errorCode, String errorMsg);
}
