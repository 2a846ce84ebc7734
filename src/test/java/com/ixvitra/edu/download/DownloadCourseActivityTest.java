/*
 * Tests course downloads through the screens. downloadScreen walks from course detail to
 * DownloadCourseActivity. status, progress and text find a lesson's row by its title and read its
 * status label and progress bar. Taps on a row start, pause and resume that lesson's download.
 * When a download ends, the saved file is compared byte for byte with what the server serves at
 * the record's URL, and cleanUp cancels the records after each test.
 */
package com.ixvitra.edu.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.R;
import com.ixvitra.edu.download.common.DownloadInfo;
import com.ixvitra.edu.download.common.DownloadManager;
import com.ixvitra.edu.ui.activity.CourseDetailActivity;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DownloadCourseActivityTest extends AppScreens {

    /** Course detail → its download screen. */
    public static DownloadCourseActivity downloadScreen(String courseName) {
        CourseDetailActivity detail = courseDetail(courseName);
        detail.findViewById(R.id.bt_download).performClick();
        return launch(DownloadCourseActivity.class, started(detail));
    }

    static TextView status(DownloadCourseActivity activity, String lesson) {
        // row scrolls and lays out the list on each call, so each read sees the row's current
        // binding.
        return row(activity.findViewById(R.id.rv_download_item), lesson).findViewById(R.id.tv_progress_text);
    }

    static int progress(DownloadCourseActivity activity, String lesson) {
        ProgressBar bar = row(activity.findViewById(R.id.rv_download_item), lesson).findViewById(R.id.progressbar_download);
        return bar.getProgress();
    }

    public static String text(DownloadCourseActivity activity, String lesson) {
        return status(activity, lesson).getText().toString();
    }

    /** Downloads, files and records of the lessons these tests use go, as a delete would do. */
    @After
    public void cleanUp() {
        forgetDownloads();
    }

    public static void forgetDownloads() {
        // Loops over schedule ids s1101 to s1204, which include s1103 and s1203 used below; ids
        // with no record give null and are skipped.
        for (int i = 1101; i <= 1204; i++) {
            DownloadInfo info = DownloadManager.getInstance().queryDownloadInfo("s" + i);
            if (info != null) {
                DownloadManager.getInstance().cancelDownload(info);
            }
        }
    }

    /** The lesson's row tapped on its course's download screen, and its download done. */
    public static DownloadCourseActivity downloaded(String courseName, String lesson) {
        DownloadCourseActivity activity = downloadScreen(courseName);
        row(activity.findViewById(R.id.rv_download_item), lesson).performClick();
        // waitUntil fails after ten seconds if the done label never appears.
        waitUntil(() -> text(activity, lesson).equals("已下载"));
        return activity;
    }

    private static byte[] served(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the file straight from the server URL, giving the bytes the saved file must
            // equal.
            return in.readAllBytes();
        }
    }

    @Test
    public void downloadsAReplayWithProgress() throws IOException {
        login("13800138000", "abc123");
        DownloadCourseActivity activity = downloadScreen("高一数学思维提升班");
        assertEquals("未下载", text(activity, "指数运算"));

        row(activity.findViewById(R.id.rv_download_item), "指数运算").performClick();
        // Requires both the downloading label and a progress above zero, so the check sees a
        // running download and not only its start.
        waitUntil(() -> text(activity, "指数运算").startsWith("正在下载：") && progress(activity, "指数运算") > 0);
        waitUntil(() -> text(activity, "指数运算").equals("已下载"));

        DownloadInfo info = DownloadManager.getInstance().queryDownloadInfo("s1103");
        assertArrayEquals(served(info.getUrl()), Files.readAllBytes(Paths.get(info.getSavePath())));
    }

    @Test
    public void pausedDownloadGoesOnFromWhereItStopped() throws IOException {
        login("13800138000", "abc123");
        DownloadCourseActivity activity = downloadScreen("英语口语进阶");
        row(activity.findViewById(R.id.rv_download_item), "旅行问路").performClick();
        waitUntil(() -> progress(activity, "旅行问路") > 0);

        // A second tap on a downloading row pauses it.
        row(activity.findViewById(R.id.rv_download_item), "旅行问路").performClick();
        waitUntil(() -> text(activity, "旅行问路").startsWith("暂停："));
        int paused = progress(activity, "旅行问路");
        // The paused progress must be under 100000, and after resuming it must not fall below that
        // value, so the download goes on from where it stopped.
        assertTrue(paused < 100000);

        row(activity.findViewById(R.id.rv_download_item), "旅行问路").performClick();
        waitUntil(() -> text(activity, "旅行问路").startsWith("正在下载："));
        assertTrue(progress(activity, "旅行问路") >= paused);
        waitUntil(() -> text(activity, "旅行问路").equals("已下载"));
        DownloadInfo info = DownloadManager.getInstance().queryDownloadInfo("s1203");
        assertArrayEquals(served(info.getUrl()), Files.readAllBytes(Paths.get(info.getSavePath())));
    }

    @Test
    public void downloadAllStartsEveryLessonAndPauseAllStopsThem() {
        login("13800138000", "abc123");
        DownloadCourseActivity activity = downloadScreen("英语口语进阶");
        RecyclerView list = activity.findViewById(R.id.rv_download_item);
        TextView all = activity.findViewById(R.id.btn_download_all);
        // rows is read before any tap, so the count of unfinished downloads can be matched against
        // every lesson in the list.
        int rows = list.getAdapter().getItemCount();

        all.performClick();
        // The button's label flips on the tap itself, before any download is seen to start.
        assertEquals("全部暂停", all.getText().toString());
        waitUntil(() -> DownloadManager.getInstance().getAllUnfinishDownload().size() == rows);
        all.performClick();
        assertEquals("全部下载", all.getText().toString());
        // One paused row is checked as a sign that pause all reached the lessons.
        waitUntil(() -> text(activity, "旅行问路").startsWith("暂停："));
    }
}
