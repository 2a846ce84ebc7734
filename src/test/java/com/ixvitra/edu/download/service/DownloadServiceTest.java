/*
 * Robolectric tests of DownloadService used as a local bound service. bound creates the service
 * and returns the instance handed back by its binder. A download's end is detected by scanning the
 * log lines the service writes under the tag "download". The tests check that a URL downloads,
 * that an added listener hears start and finish, and that a course screen's own download still
 * finishes after the service has started one. cleanUp clears downloads after each test.
 */
package com.ixvitra.edu.download.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.R;
import com.ixvitra.edu.download.DownloadCourseActivity;
import com.ixvitra.edu.download.DownloadCourseActivityTest;
import com.tencent.rtmp.downloader.ITXVodDownloadListener;
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class DownloadServiceTest extends AppScreens {

    private static DownloadService bound() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        // onBind is called directly instead of binding through a ServiceConnection, so the binder
        // is available at once without a bind round trip.
        return ((DownloadService.LocalBinder) service.onBind(intent)).getService();
    }

    /**
     * Matches by prefix, so the sizes or percentages after the text do not matter; true as soon as
     * any line under the tag matches.
     */
    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("download")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void cleanUp() {
        DownloadCourseActivityTest.forgetDownloads();
    }

    @Test
    public void boundServiceDownloadsAUrl() {
        bound().startDownload(server.baseUrl() + "files/video/vc_p3022.mp4");
        waitUntil(() -> logged("onDownloadFinish: size:"));
        // Progress is checked only after finish is seen, so at least one progress line must have
        // been logged during the download.
        assertTrue(logged("onDownloadProgress: progress:"));
    }

    @Test
    public void addedListenerHearsTheDownload() {
        final StringBuilder heard = new StringBuilder();
        DownloadService service = bound();
        service.addDownloadListener(new ITXVodDownloadListener() {
            public void onDownloadStart(TXVodDownloadMediaInfo info) { heard.append("start "); }
            public void onDownloadProgress(TXVodDownloadMediaInfo info) { }
            public void onDownloadStop(TXVodDownloadMediaInfo info) { }
            public void onDownloadFinish(TXVodDownloadMediaInfo info) { heard.append("finish"); }
            public int hlsKeyVerify(TXVodDownloadMediaInfo info, String url, byte[] data) { return 0; }
            public void onDownloadError(TXVodDownloadMediaInfo info, int code, String msg) { }
        });
        service.startDownload(server.baseUrl() + "files/video/vc_p3022.mp4");
        waitUntil(() -> logged("onDownloadFinish: size:"));
        // Exactly one start and one finish, in that order, with no other callback appending text.
        assertEquals("start finish", heard.toString());
    }

    @Test
    public void appDownloadsStillReachTheirScreenAfterTheService() {
        login("13800138000", "abc123");
        DownloadCourseActivity screen = DownloadCourseActivityTest.downloadScreen("高一数学思维提升班");
        // The service download is started first, and the course screen's download must still reach
        // its row's downloaded text afterwards.
        bound().startDownload(server.baseUrl() + "files/video/vc_p3021.mp4");
        row(screen.findViewById(R.id.rv_download_item), "指数运算").performClick();
        waitUntil(() -> DownloadCourseActivityTest.text(screen, "指数运算").equals("已下载"));
    }
}
