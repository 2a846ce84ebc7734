/*
 * A bound Android service that starts downloads through the Tencent VOD download SDK and fans the
 * SDK's callbacks out to listeners added on it. Clients bind, reach the instance through
 * LocalBinder, add ITXVodDownloadListener objects and then call startDownload. startDownload
 * replaces the SDK's listener, so DownloadManager gets no callbacks until its own startDownload or
 * this service's onDestroy sets it back.
 */
package com.ixvitra.edu.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ixvitra.edu.download.common.DownloadManager;
import com.tencent.rtmp.downloader.ITXVodDownloadListener;
import com.tencent.rtmp.downloader.TXVodDownloadManager;
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo;

import java.util.ArrayList;

public class DownloadService extends Service {

    public class LocalBinder extends Binder{
        /**
         * Package-private, so only code in this package can reach the service through the binder.
         */
        DownloadService getService(){
            return DownloadService.this;
        }
    }

    /**
     * The same binder is returned for every bind, so all clients share one service instance.
     */
    private LocalBinder binder = new LocalBinder();
    /**
     * Called in the order added by for-each loops, so a callback must not add or remove listeners,
     * or the loop throws ConcurrentModificationException.
     */
    private ArrayList<ITXVodDownloadListener> mListeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SDK keeps one listener; it goes back to the app's manager, so the SDK holds no
        // destroyed service.
        TXVodDownloadManager.getInstance().setListener(DownloadManager.getInstance());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    public interface DownloadListener{

    }
    //监听下载信息回调
    public void startDownload(String url) {
        //对DownloadManager 进行一些配置
        TXVodDownloadManager txInstance = TXVodDownloadManager.getInstance();
        txInstance.setDownloadPath("/sdcard/Donwload/ViaX");
        // Each call installs a new listener that logs and passes each event on to the added
        // listeners, on the same TXVodDownloadManager.getInstance() that DownloadManager registers
        // itself with in its constructor.
        txInstance.setListener(new ITXVodDownloadListener() {
            @Override
            public void onDownloadStart(TXVodDownloadMediaInfo txVodDownloadMediaInfo) {
                Log.d("download", "onDownloadStart: size:" + txVodDownloadMediaInfo.getSize());
                // Events go only to mListeners here; DownloadManager's maps, database rows and
                // DownloadListeners are not updated.
                for (ITXVodDownloadListener listener : mListeners) listener.onDownloadStart(txVodDownloadMediaInfo);
            }

            @Override
            public void onDownloadProgress(TXVodDownloadMediaInfo txVodDownloadMediaInfo) {
                Log.d("download", "onDownloadProgress: progress:" + txVodDownloadMediaInfo.getProgress());
                for (ITXVodDownloadListener listener : mListeners) listener.onDownloadProgress(txVodDownloadMediaInfo);
            }

            @Override
            public void onDownloadStop(TXVodDownloadMediaInfo txVodDownloadMediaInfo) {
                Log.d("download", "onDownloadStop: size:" + txVodDownloadMediaInfo.getSize());
                for (ITXVodDownloadListener listener : mListeners) listener.onDownloadStop(txVodDownloadMediaInfo);
            }

            @Override
            public void onDownloadFinish(TXVodDownloadMediaInfo txVodDownloadMediaInfo) {
                Log.d("download", "onDownloadFinish: size:" + txVodDownloadMediaInfo.getSize());
                for (ITXVodDownloadListener listener : mListeners) listener.onDownloadFinish(txVodDownloadMediaInfo);
            }

            @Override
            public int hlsKeyVerify(TXVodDownloadMediaInfo taskInfo, String url, byte[] encryptedData) {
                //不做校验，直接返回0
                return 0;
            }

            @Override
            public void onDownloadError(TXVodDownloadMediaInfo taskInfo, int errorCode, String errorMsg) {
                Log.d("download", "onDownloadError: " + errorMsg);
                for (ITXVodDownloadListener listener : mListeners) listener.onDownloadError(taskInfo, errorCode, errorMsg);
            }
        });

        // DownloadManager's onDownloadStart does not run while this listener is set, so
        // DownloadManager.stopDownload cannot find a task started here.
        txInstance.startDownloadUrl(url);
    }
    public void addDownloadListener(ITXVodDownloadListener listener){
        // Skips a listener that is already present, compared by equals.
        if(!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeDownloadListener(ITXVodDownloadListener listener){
        if(mListeners.contains(listener)) mListeners.remove(listener);
    }
}
