/*
 * Opens an ended lesson's replay from the course detail screen. It checks the title, that playback
 * starts and that the video view shows the lesson's file_url. It then plays at double speed and
 * checks the gain in playback time, switches lessons through the playlist and checks its title. On
 * teardown the test server must have received a play length of at least the time played.
 */
package com.ixvitra.vodlib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.ui.activity.CourseDetailActivity;
import com.ixvitra.player.business.bean.VideoInfo;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class VodPlayerActivityTest extends AppScreens {

    private static String text(VodPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void endedLessonPlaysItsReplayAtChosenSpeedAndReportsLength() {
        login("13800138000", "abc123");
        CourseDetailActivity detail = courseDetail("高一数学思维提升班");
        row(detail.findViewById(com.ixvitra.edu.R.id.recyclerView_course_item), "指数运算").performClick();
        Intent intent = started(detail);
        // The player is set up with the intent the lesson row started, so it gets the same
        // VideoInfo extra read below.
        ActivityController<VodPlayerActivity> controller = Robolectric.buildActivity(VodPlayerActivity.class, intent).setup();
        VodPlayerActivity player = controller.get();
        assertEquals("指数运算", text(player, R.id.superplayer_tv_title));
        waitUntil(() -> player.mVodPlayer.isPlaying());
        TXCloudVideoView video = player.findViewById(R.id.superplayer_cloud_video_view);
        String url = ((VideoInfo) intent.getSerializableExtra(VodPlayerActivity.KEY_VIDEO_INFO)).file_url;
        // The video view's first child shows the URL it plays, and it must match the file_url
        // passed in the intent.
        assertEquals(url, ((TextView) video.getChildAt(0)).getText().toString());

        player.findViewById(R.id.superplayer_tv_speed).performClick();
        Dialog speeds = ShadowDialog.getLatestDialog();
        speeds.findViewById(R.id.superplayer_rb_speed2).performClick();
        // Choosing a speed also closes the speed dialog.
        assertFalse(speeds.isShowing());
        float from = player.mVodPlayer.getCurrentPlaybackTime();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of main looper time at this speed must give 6 seconds of playback, within
        // 0.01, so the chosen option is double speed.
        assertEquals(6f, player.mVodPlayer.getCurrentPlaybackTime() - from, 0.01f);
        assertNotEquals("00:00", text(player, R.id.superplayer_tv_current));

        // The playlist button becomes visible only after the player has the list, so the test
        // waits for it.
        waitUntil(() -> player.findViewById(R.id.superplayer_tv_playlist).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.superplayer_tv_playlist).performClick();
        View first = row(player.findViewById(R.id.recycleView_playlist), "L 1 ");
        // Rows read "L 1 " followed by the lesson title. substring(4) drops those four characters,
        // leaving the title the player should show.
        String firstTitle = ((TextView) first.findViewById(R.id.tv_play_name)).getText().toString().substring(4);
        first.performClick();
        assertEquals(firstTitle, text(player, R.id.superplayer_tv_title));
        // Picking a lesson also hides the playlist.
        assertEquals(View.GONE, player.findViewById(R.id.superplayer_playlist_view).getVisibility());

        controller.pause().stop().destroy();
        waitUntil(() -> server.playLength("10001", "s1103") != null);
        // The play length must be reported once the player is destroyed. It must be at least 6,
        // the seconds played at double speed above.
        assertTrue(server.playLength("10001", "s1103") >= 6);
    }
}
