/*
 * Keeps the app's record of video downloads in memory and in a database, and turns the Tencent VOD
 * download SDK's callbacks into updates of that record. Each DownloadInfo is indexed three ways:
 * by scheduleId, by url, and in an ordered list. The SDK's own media info is kept by url so that a
 * download can be stopped later. startDownload registers an info and asks the SDK to fetch its
 * url. The SDK then calls the on* methods, which copy its figures into the matching DownloadInfo,
 * set its status, save it to the database and pass it to each added DownloadListener.
 */
package com.ixvitra.edu.download.common;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.rtmp.downloader.ITXVodDownloadListener;
import com.tencent.rtmp.downloader.TXVodDownloadManager;
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo;
import com.ixvitra.edu.ViaxApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadManager implements ITXVodDownloadListener {
    private static final String TAG = "download2";
    /**
     * SDK callbacks carry only a url, so this map is how they find their DownloadInfo; an info
     * whose url is not here gets no status updates.
     */
    private HashMap<String, DownloadInfo> mUrlKeyMap = new HashMap<>();//以url为KEY的Download映射
    private HashMap<String, DownloadInfo> mScheduleIdKeyMap = new HashMap<>();//以scheduleId为Key的Download映射
    private ArrayList<DownloadInfo> mAllDownloadList = new ArrayList<>();//下载的list
    /**
     * Filled in onDownloadStart; stopDownload can only stop a url that has an entry here.
     */
    private HashMap<String, TXVodDownloadMediaInfo> mTxDownloadInfoMap = new HashMap<>();

    private static DownloadManager instance;
    private TXVodDownloadManager txInstance;

    /**
     * Holds no null and no duplicates, and is called in the order the listeners were added.
     */
    private ArrayList<DownloadListener> mDownLoadListenerList = new ArrayList<>();

    /**
     * Created in the constructor and used for every lookup and save; the deletes in cancelDownload
     * and deleteLocal go through DownloadDBHelper.getInstance instead.
     */
    DownloadDBHelper mDownloadDBHelper;

    /**
     * Merges the rows found for rpId through addDownloadInfo, so a row whose scheduleId or url is
     * already known leaves the existing entry in place; a null result adds nothing.
     */
    public void loadRpidData(String rpId) {
        List<DownloadInfo> downloadInfos = mDownloadDBHelper.findByRpid(rpId);
        if (downloadInfos != null) {
            for (int i = 0; i < downloadInfos.size(); i++) {
                addDownloadInfo(downloadInfos.get(i));
            }
        }
    }
    /**
     * Applies the same first-wins rules as addDownloadInfo to every stored row, without logging.
     */
    public void loadAllData(){
        List<DownloadInfo> downloadInfos = mDownloadDBHelper.findAll();
        if(downloadInfos!=null){
            for (int i = 0; i < downloadInfos.size(); i++) {
                DownloadInfo info = downloadInfos.get(i);
                if(!mScheduleIdKeyMap.containsKey(info.getScheduleId())){
                    mScheduleIdKeyMap.put(info.getScheduleId(),info);
                    mAllDownloadList.add(info);
                }
                if(!mUrlKeyMap.containsKey(info.getUrl())){
                    mUrlKeyMap.put(info.getUrl(),info);
                }
            }
        }
    }

    /**
     * The first info seen for a scheduleId or a url wins: a later info with the same key is not
     * put in that map. It joins mAllDownloadList only if its scheduleId is new, so repeating the
     * call for an info already held changes nothing.
     */
    public void addDownloadInfo(DownloadInfo info) {
        Log.d(TAG, "addDownloadInfo: " + info.getName()  + " status:" + info.getStatus());
        if(!mScheduleIdKeyMap.containsKey(info.getScheduleId())){
            mScheduleIdKeyMap.put(info.getScheduleId(), info);
            mAllDownloadList.add(info);
        }

        if(!mUrlKeyMap.containsKey(info.getUrl())){
            mUrlKeyMap.put(info.getUrl(), info);
        }
    }

    /**
     * Removes by key, so whatever info is stored under this scheduleId or url is dropped, even if
     * it is another object; the list removal matches by equals.
     */
    public void removeDownloadInfo(DownloadInfo info) {
        mScheduleIdKeyMap.remove(info.getScheduleId());
        mUrlKeyMap.remove(info.getUrl());
        mAllDownloadList.remove(info);
        mTxDownloadInfoMap.remove(info.getUrl());
    }

    /**
     * Created on the first call, so the constructor runs once per process and binds the SDK
     * listener and the database helper.
     */
    public static DownloadManager getInstance() {
        if (instance == null)
            instance = new DownloadManager();
        return instance;
    }

    private DownloadManager() {
        txInstance = TXVodDownloadManager.getInstance();
        // DownloadService.startDownload sets the same path, so files land in one place whichever
        // class starts the download.
        txInstance.setDownloadPath("/sdcard/Donwload/ViaX");
        txInstance.setListener(this);
        mDownloadDBHelper = new DownloadDBHelper(ViaxApplication.getContext());
        mDownloadDBHelper.setAllLoadingStop(); // rows left downloading by an earlier process
    }

    /**
     * Only an info with an unknown url is added, so a repeat start for a known url keeps the
     * stored info and its status. Progress then arrives through the on* callbacks below.
     */
    public void startDownload(DownloadInfo downloadInfo) {
        if (!mUrlKeyMap.containsKey(downloadInfo.url)){
            addDownloadInfo(downloadInfo);
        }
        txInstance.setListener(this); // DownloadService.startDownload may have replaced it
        txInstance.startDownloadUrl(downloadInfo.url);
    }

    /**
     * Does nothing until onDownloadStart has recorded the SDK's media info for this url.
     */
    public void stopDownload(DownloadInfo downloadInfo){
        if (mTxDownloadInfoMap.containsKey(downloadInfo.getUrl())) {
            TXVodDownloadMediaInfo mediaInfo = mTxDownloadInfoMap.get(downloadInfo.getUrl());
            txInstance.stopDownload(mediaInfo);
        }
    }

    public boolean cancelDownload(DownloadInfo downloadInfo){
        //停止下载 删除Downloadinfo
        stopDownload(downloadInfo);
        // If the SDK's stop callback comes after this removal, it finds no info and returns early,
        // so the status it would set is never saved.
        removeDownloadInfo(downloadInfo);

        //删除本地文件
        boolean deleteLocalFile = deleteLocalFile(downloadInfo.savePath);
        //删除数据库中记录
        boolean deleteDBCol = DownloadDBHelper.getInstance(ViaxApplication.getContext()).delete(downloadInfo.getScheduleId());
        Log.d(TAG, "downloadInfo:"+downloadInfo.name+" deleteLocalFile: " + deleteLocalFile + " deleteDBCol:" + deleteDBCol);
        // Returns true only when both deletes succeed; the in-memory entries are gone either way.
        return deleteLocalFile && deleteDBCol;
    }
    public boolean deleteLocal(DownloadInfo downloadInfo){
        // Leaves the in-memory entries and any running download untouched; because of the
        // short-circuit &&, the row is not deleted when the file delete fails.
        return deleteLocalFile(downloadInfo.savePath) && DownloadDBHelper.getInstance(ViaxApplication.getContext()).delete(downloadInfo.getScheduleId());
    }
    /**
     * Returns true for any non-null list, whatever each cancel returned, and false only for null.
     */
    public boolean cancelDownload(ArrayList<DownloadInfo> downloadInfos){
        if (downloadInfos != null) {
            for (int i = 0; i < downloadInfos.size(); i++) {
                cancelDownload(downloadInfos.get(i));
            }
            return true;
        }
        return false;
    }
    /**
     * A null or empty path, or a file that does not exist, counts as success; only a failed
     * File.delete returns false.
     */
    public boolean deleteLocalFile(String filePath){
        if(!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if (file.exists())
                return file.delete();

        }
        return true;
    }
    @Override
    public void onDownloadStart(TXVodDownloadMediaInfo txVodDownloadMediaInfo) {
        // Stored before the lookup, so stopDownload can reach the SDK task even for a url this
        // manager never registered.
        mTxDownloadInfoMap.put(txVodDownloadMediaInfo.getUrl(), txVodDownloadMediaInfo);
        DownloadInfo downloadInfo = mUrlKeyMap.get(txVodDownloadMediaInfo.getUrl());
        if(downloadInfo==null) return;

        Log.d(TAG, "onDownloadStart: "+downloadInfo.getName() + " " +downloadInfo);
        convertTxDownloadInfo(txVodDownloadMediaInfo,downloadInfo);
        // Sets the same status that onDownloadProgress sets, and getAllUnfinishDownload counts it
        // as unfinished.
        downloadInfo.setStatus(1);
        // The info came from mUrlKeyMap, so this call usually finds both keys already present and
        // adds nothing.
        addDownloadInfo(downloadInfo);

        //数据库操作
        if(mDownloadDBHelper.findByScheduleId(downloadInfo.getScheduleId())==null){
            // Start and error insert the row when it is missing; progress, stop and finish only
            // update a row that already exists.
            mDownloadDBHelper.add(downloadInfo);
        }else{
            mDownloadDBHelper.update(downloadInfo);
        }

        // Listeners are called by index, reading the size on each pass, after the database has
        // been written.
        for (int i = 0; i < mDownLoadListenerList.size(); i++) {
            mDownLoadListenerList.get(i).onDownloadStart(downloadInfo);
        }
    }

    @Override
    public void onDownloadProgress(TXVodDownloadMediaInfo txVodDownloadMediaInfo) {
        DownloadInfo downloadInfo = mUrlKeyMap.get(txVodDownloadMediaInfo.getUrl());
        if(downloadInfo==null) return;
        convertTxDownloadInfo(txVodDownloadMediaInfo,downloadInfo);
        downloadInfo.setStatus(1);

        //大小为0时，由已下载大小和进度计算
        if(downloadInfo.getSize()==0 && txVodDownloadMediaInfo.getProgress()>0){
            // Only when the SDK reports a size of 0 and some progress, the total is estimated as
            // downloaded bytes divided by progress, e.g. downloadSize 3,000,000 at progress 0.5
            // gives 6,000,000.
            downloadInfo.setSize((int) (txVodDownloadMediaInfo.getDownloadSize()/txVodDownloadMediaInfo.getProgress()));
        }
        downloadInfo.setDownloadSize(txVodDownloadMediaInfo.getDownloadSize());
        //数据库操作
        if(mDownloadDBHelper.findByScheduleId(downloadInfo.getScheduleId())!=null){
            mDownloadDBHelper.update(downloadInfo);
        }

        for (int i = 0; i < mDownLoadListenerList.size(); i++) {
            mDownLoadListenerList.get(i).onDownloadProgress(downloadInfo);
        }
    }

    @Override
    public void onDownloadStop(TXVodDownloadMediaInfo txVodDownloadMediaInfo) {
        DownloadInfo downloadInfo = mUrlKeyMap.get(txVodDownloadMediaInfo.getUrl());
        if(downloadInfo==null) return;
        convertTxDownloadInfo(txVodDownloadMediaInfo,downloadInfo);
        // A status of 0 is kept as it is; any other status, including 3, becomes 2.
        if(downloadInfo.getStatus()!=0) downloadInfo.setStatus(2);

        //数据库操作
        if(mDownloadDBHelper.findByScheduleId(downloadInfo.getScheduleId())!=null){
            mDownloadDBHelper.update(downloadInfo);
        }

        for (int i = 0; i < mDownLoadListenerList.size(); i++) {
            mDownLoadListenerList.get(i).onDownloadStop(downloadInfo);
        }
    }

    @Override
    public void onDownloadFinish(TXVodDownloadMediaInfo txVodDownloadMediaInfo) {
        DownloadInfo downloadInfo = mUrlKeyMap.get(txVodDownloadMediaInfo.getUrl());
        if(downloadInfo==null) return;
        convertTxDownloadInfo(txVodDownloadMediaInfo,downloadInfo);
        // The finished status, which getAllUnfinishDownload leaves out.
        downloadInfo.setStatus(3);

        //数据库操作
        if(mDownloadDBHelper.findByScheduleId(downloadInfo.getScheduleId())!=null){
            mDownloadDBHelper.update(downloadInfo);
        }

        for (int i = 0; i < mDownLoadListenerList.size(); i++) {
            mDownLoadListenerList.get(i).onDownloadFinish(downloadInfo);
        }
    }

    @Override
    public int hlsKeyVerify(TXVodDownloadMediaInfo txVodDownloadMediaInfo, String url, byte[] data) {
        // Returns 0 for every key check without reading url or data.
        return 0;
    }

    @Override
    public void onDownloadError(TXVodDownloadMediaInfo txVodDownloadMediaInfo, int errorCode, String errorMsg) {
        DownloadInfo downloadInfo = mUrlKeyMap.get(txVodDownloadMediaInfo.getUrl());
        if(downloadInfo==null) return;
        convertTxDownloadInfo(txVodDownloadMediaInfo,downloadInfo);
        // Uses the same status as a stop, so the download still shows in getAllUnfinishDownload.
        downloadInfo.setStatus(2);

        if(mDownloadDBHelper.findByScheduleId(downloadInfo.getScheduleId())==null){
            mDownloadDBHelper.add(downloadInfo);
        }else{
            mDownloadDBHelper.update(downloadInfo);
        }

        for (int k = 0; k < mDownLoadListenerList.size(); k++) {
            mDownLoadListenerList.get(k).onDownloadError(downloadInfo, errorCode, errorMsg);
        }
    }

    /**
     * Receives a DownloadInfo that has already been updated and saved, once per SDK event, only
     * for urls held in mUrlKeyMap.
     */
    public interface DownloadListener {
        void onDownloadStart(DownloadInfo downloadInfo);

        void onDownloadProgress(DownloadInfo downloadInfo);

        void onDownloadStop(DownloadInfo downloadInfo);

        void onDownloadFinish(DownloadInfo downloadInfo);

        void onDownloadError(DownloadInfo downloadInfo, int errorCode, String errorMsg);
    }

    /**
     * Ignores null and any listener already present, compared by equals.
     */
    public void addDownloadListener(DownloadListener listener) {
        if (listener != null && !mDownLoadListenerList.contains(listener))
            mDownLoadListenerList.add(listener);
    }

    public void removeDownloadListener(DownloadListener listener) {
        if (mDownLoadListenerList.contains(listener))
            mDownLoadListenerList.remove(listener);
    }

    /**
     * Overwrites size with the SDK's value even when it is 0. Sets savePath to the SDK's play
     * path, which is the file that cancelDownload and deleteLocal delete.
     */
    private void convertTxDownloadInfo(TXVodDownloadMediaInfo txVodDownloadMediaInfo, DownloadInfo downloadInfo) {
        if (txVodDownloadMediaInfo == null || downloadInfo == null) return;
        downloadInfo.setDuration(txVodDownloadMediaInfo.getDuration());
        downloadInfo.setSize(txVodDownloadMediaInfo.getSize());
        downloadInfo.setProgress(txVodDownloadMediaInfo.getProgress());
        downloadInfo.setDownloadSize(txVodDownloadMediaInfo.getDownloadSize());
        downloadInfo.setUrl(txVodDownloadMediaInfo.getUrl());
        //已下载的播放路径
        downloadInfo.setSavePath(txVodDownloadMediaInfo.getPlayPath());
    }

    public DownloadInfo queryDownloadInfo(String scheduleId){
        // Looks only in memory; returns null for a scheduleId that has not been loaded or added.
        return mScheduleIdKeyMap.get(scheduleId);
    }

    /**
     * Builds a new list in the order the infos were added, keeping those whose status is 1 or 2.
     */
    public ArrayList<DownloadInfo> getAllUnfinishDownload() {
        ArrayList<DownloadInfo> downloadInfos  = new ArrayList<>();
        for (int i = 0; i < mAllDownloadList.size(); i++) {
            if(mAllDownloadList.get(i).status==1 || mAllDownloadList.get(i).status==2) downloadInfos.add(mAllDownloadList.get(i));
        }
        return downloadInfos;
    }

}
