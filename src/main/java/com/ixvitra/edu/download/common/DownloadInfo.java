/*
 * A plain data holder for one lesson's download: identity fields, sizes and progress, file
 * location, source URL and status. Each field has a getter and setter, and a constructor sets all
 * of them in declaration order. Nothing here derives one field from another, so whoever updates
 * downloadSize also sets progress and status.
 */
package com.ixvitra.edu.download.common;

/**
 * One lesson's download: a row of the vod table, kept up to date by DownloadManager.
 * status: 0 not downloaded, 1 downloading, 2 paused or failed, 3 downloaded.
 */
public class DownloadInfo {
    public int id;
    public String rpid;
    public String rpName;
    public String scheduleId;
    public int scheduleIndex;
    public String name;
    public int duration;
    /**
     * An int, so it holds at most Integer.MAX_VALUE.
     */
    public int size;
    public int downloadSize;
    /** 0..1 */
    public float progress;
    /** The downloaded file. */
    public String savePath;
    public String url;
    public int status;

    public DownloadInfo() {
    }

    /**
     * Parameters follow the field order; several neighbours share a type (Strings, ints), so
     * swapping two still compiles.
     */
    public DownloadInfo(int id, String rpid, String rpName, String scheduleId, int scheduleIndex, String name,
                        int duration, int size, int downloadSize, float progress, String savePath, String url,
                        int status) {
        this.id = id;
        this.rpid = rpid;
        this.rpName = rpName;
        this.scheduleId = scheduleId;
        this.scheduleIndex = scheduleIndex;
        this.name = name;
        this.duration = duration;
        this.size = size;
        this.downloadSize = downloadSize;
        this.progress = progress;
        this.savePath = savePath;
        this.url = url;
        this.status = status;
    }

    /**
     * The accessors do no checks; status, progress and the sizes accept any value.
     */
    public String getRpid() {
        return rpid;
    }

    public void setRpid(String rpid) {
        this.rpid = rpid;
    }

    public String getRpName() {
        return rpName;
    }

    public void setRpName(String rpName) {
        this.rpName = rpName;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getScheduleIndex() {
        return scheduleIndex;
    }

    public void setScheduleIndex(int scheduleIndex) {
        this.scheduleIndex = scheduleIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
