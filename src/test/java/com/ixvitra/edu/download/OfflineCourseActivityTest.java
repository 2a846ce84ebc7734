/*
 * Robolectric tests of the offline-course screens. Each test logs in, gets a lesson downloaded or
 * downloading through DownloadCourseActivityTest's helpers, and then drives the offline list, a
 * course's lesson list and the player. It moves between screens by clicking views and launching
 * the intent each click started. The private helpers chain the screens in the order a user would
 * reach them: a download screen or the courses tab, then the offline list, then a course's
 * lessons. Saved files are checked on disk through the save paths DownloadManager reports, and
 * cleanUp clears downloads so each test starts with none.
 */
package com.ixvitra.edu.download;

import static com.ixvitra.edu.download.DownloadCourseActivityTest.downloadScreen;
import static com.ixvitra.edu.download.DownloadCourseActivityTest.downloaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.R;
import com.ixvitra.edu.download.common.DownloadInfo;
import com.ixvitra.edu.download.common.DownloadManager;
import com.ixvitra.edu.ui.activity.MainActivity;
import com.ixvitra.vodlib.VodPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class OfflineCourseActivityTest extends AppScreens {

    @After
    public void cleanUp() {
        // Runs after every test, passed or failed, so downloads made by one test do not appear in
        // the next test's lists.
        DownloadCourseActivityTest.forgetDownloads();
    }

    /**
     * The detail button must be clicked before started is read, because launch uses the intent
     * that this click started.
     */
    private static OfflineCourseActivity offline(DownloadCourseActivity from) {
        from.findViewById(R.id.btn_download_detail).performClick();
        return launch(OfflineCourseActivity.class, started(from));
    }

    /** The courses tab's offline button. */
    private static OfflineCourseActivity offlineFromCoursesTab() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.btn_offline_course).performClick();
        return launch(OfflineCourseActivity.class, started(main));
    }

    /**
     * Fails with ClassCastException if id names a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Offline → the course's downloaded lessons. */
    private static OfflineCourseItemActivity lessons(OfflineCourseActivity offline, String courseName) {
        View course = row(offline.findViewById(R.id.rv_downloaded_course), courseName);
        // Every caller downloads exactly one lesson of the course before coming here, so the count
        // text is expected to read one lesson.
        assertEquals("1节课", text(course, R.id.tv_downloaded_count));
        course.performClick();
        return launch(OfflineCourseItemActivity.class, started(offline));
    }

    @Test
    public void downloadedLessonPlaysFromItsFile() {
        login("13800138000", "abc123");
        downloaded("高一数学思维提升班", "指数运算");
        OfflineCourseActivity offline = offlineFromCoursesTab();
        OfflineCourseItemActivity lessons = lessons(offline, "高一数学思维提升班");
        assertEquals("高一数学思维提升班", ((TextView) lessons.findViewById(R.id.tv_couse_content)).getText().toString());

        row(lessons.findViewById(R.id.rv_downloaded_course), "指数运算").performClick();
        Intent intent = started(lessons);
        VodPlayerActivity player = launch(VodPlayerActivity.class, intent);
        // Playback counts as started once the player's duration view exists and its text has moved
        // off 00:00; the test polls because the player loads the local file asynchronously.
        waitUntil(() -> player.findViewById(com.ixvitra.vodlib.R.id.superplayer_tv_duration) != null
                && !((TextView) player.findViewById(com.ixvitra.vodlib.R.id.superplayer_tv_duration)).getText().toString().equals("00:00"));
        // A single offline lesson is expected to play without the playlist view.
        assertEquals(View.GONE, player.findViewById(com.ixvitra.vodlib.R.id.superplayer_tv_playlist).getVisibility());
    }

    @Test
    public void downloadingTabPausesAndDeletesALesson() {
        login("13800138000", "abc123");
        DownloadCourseActivity screen = downloadScreen("英语口语进阶");
        // Clicking the lesson row on the download screen starts its download, which the
        // downloading tab then lists.
        row(screen.findViewById(R.id.rv_download_item), "旅行问路").performClick();
        OfflineCourseActivity offline = offline(screen);
        offline.findViewById(R.id.tab_downloading).performClick();
        RecyclerView list = offline.findViewById(R.id.rv_downloading_course);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The row's status changes to the downloading prefix only after progress arrives, so it is
        // polled rather than asserted at once.
        waitUntil(() -> text(row(list, "旅行问路"), R.id.tv_progress_text).startsWith("正在下载："));

        // A click on a downloading row pauses it, and the status then switches to the paused
        // prefix.
        row(list, "旅行问路").performClick();
        waitUntil(() -> text(row(list, "旅行问路"), R.id.tv_progress_text).startsWith("暂停："));
        // s1203 is the id under which the test expects this lesson's download info; the file must
        // already exist while paused, so the delete below has something to remove.
        DownloadInfo info = DownloadManager.getInstance().queryDownloadInfo("s1203");
        assertTrue(new File(info.getSavePath()).exists());

        // Manage mode turns row clicks into selection, and the delete label counts the selected
        // rows, here one.
        offline.findViewById(R.id.btn_manage).performClick();
        row(list, "旅行问路").performClick();
        TextView delete = offline.findViewById(R.id.tv_del_select);
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting removes both the list row and the saved file.
        assertFalse(new File(info.getSavePath()).exists());
    }

    @Test
    public void closedScreenNoLongerFollowsDownloads() {
        login("13800138000", "abc123");
        DownloadCourseActivity screen = downloadScreen("英语口语进阶");
        row(screen.findViewById(R.id.rv_download_item), "旅行问路").performClick();
        waitUntil(() -> DownloadCourseActivityTest.text(screen, "旅行问路").startsWith("正在下载："));
        // Built directly rather than launched from a click, so the test holds the controller and
        // can destroy the screen itself.
        ActivityController<OfflineCourseActivity> closed = Robolectric.buildActivity(OfflineCourseActivity.class).setup();
        closed.get().findViewById(R.id.tab_downloading).performClick();
        // The status view is kept after destroy so its text can still be read once the download
        // changes.
        TextView status = row(closed.get().findViewById(R.id.rv_downloading_course), "旅行问路").findViewById(R.id.tv_progress_text);
        closed.pause().stop().destroy();

        // Pauses the download from the download screen, which is still open, after the offline
        // screen is gone.
        row(screen.findViewById(R.id.rv_download_item), "旅行问路").performClick();
        waitUntil(() -> DownloadCourseActivityTest.text(screen, "旅行问路").startsWith("暂停："));
        // The destroyed screen's row must still show the downloading text, proving it stopped
        // following the download.
        assertTrue(status.getText().toString().startsWith("正在下载："));
    }

    @Test
    public void deletedLessonLeavesTheDownloadedList() {
        login("13800138000", "abc123");
        DownloadCourseActivity screen = downloaded("高一数学思维提升班", "指数运算");
        // The save path is read before the lesson is deleted, so the file can be checked
        // afterwards.
        String file = DownloadManager.getInstance().queryDownloadInfo("s1103").getSavePath();
        OfflineCourseItemActivity lessons = lessons(offline(screen), "高一数学思维提升班");

        lessons.findViewById(R.id.btn_manage).performClick();
        row(lessons.findViewById(R.id.rv_downloaded_course), "指数运算").performClick();
        lessons.findViewById(R.id.tv_del_select).performClick();
        assertEquals(0, ((RecyclerView) lessons.findViewById(R.id.rv_downloaded_course)).getAdapter().getItemCount());
        // Deleting from the lesson list removes the row and the file.
        assertFalse(new File(file).exists());

        // A fresh offline screen reads the downloads again, so an empty course list shows the
        // deletion was stored and not only displayed.
        OfflineCourseActivity again = offline(screen);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.rv_downloaded_course)).getAdapter().getItemCount());
    }
}
