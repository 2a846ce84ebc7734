/*
 * Stand-in for LiteAV's TXVodDownloadMediaInfo (Tencent VOD download SDK), written for this
 * project's runs and tests: one object per start of a download, whose values change only on the
 * main thread, just before a listener call.
 */
package com.tencent.rtmp.downloader;

public class TXVodDownloadMediaInfo {
    final String url;
    final String playPath;
    int size;
    int downloadSize;
    float progress;

    TXVodDownloadMediaInfo(String url, String playPath) {
        this.url = url;
        this.playPath = playPath;
    }

    /** The very string given to startDownloadUrl. */
    public String getUrl() {
        return url;
    }

    /** The local file the download is written to: one per URL and download folder. */
    public String getPlayPath() {
        return playPath;
    }

    /** Total bytes, 0 while unknown. */
    public int getSize() {
        return size;
    }

    /** Bytes in the local file. */
    public int getDownloadSize() {
        return downloadSize;
    }

    /** downloadSize / size, from 0 to 1. */
    public float getProgress() {
        return progress;
    }

    /** Always 0: the stand-in does not read the media. */
    public int getDuration() {
        return 0;
    }
}
