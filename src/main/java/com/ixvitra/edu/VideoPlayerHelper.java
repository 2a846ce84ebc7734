/*
 * Builds a VideoInfo from either a lesson replay or a VC course video and starts VodPlayerActivity
 * through startPlayer, which also passes the schedule id (null for VC videos). The VC path first
 * fetches the video from the server. It then starts the player from the application context, so
 * the new-task flag is added, and only after that reports the video to the callback.
 */
package com.ixvitra.edu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvitra.edu.bean.CourseReplay;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.network.VcHttpResult;
import com.ixvitra.library.common.ViaxCallback;
import com.ixvitra.player.business.bean.VcCourseVideo;
import com.ixvitra.player.business.bean.VideoInfo;
import com.ixvitra.vodlib.VodPlayerActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opens the replay player, VodPlayerActivity.
 */
public class VideoPlayerHelper {

    /**
     * Plays a lesson's replay; play_url is a URL or, for a downloaded lesson, the file's path.
     */
    public static void playLiveRecordCourse(Context context, CourseReplay courseReplay) {
        // A path starting with "/" marks a local file, e.g. "/storage/a.mp4", while an http URL
        // does not; a null play_url counts as remote.
        boolean isLocal = courseReplay.play_url != null && courseReplay.play_url.startsWith("/");
        // Replays carry no cover, so it is null.
        VideoInfo videoInfo = new VideoInfo(courseReplay.title, courseReplay.play_url, null, isLocal, false);
        startPlayer(context, videoInfo, courseReplay.schedule_id);
    }

    /**
     * Fetches the VC course video id and plays it. A failure reaches the callback with the
     * server's code and message. type comes from the page and doesn't change how it plays.
     */
    public static void playVcCourse(String id, int type, final ViaxCallback callback) {
        API api = RetrofitManager.getRetrofit().create(API.class);
        api.getVcCourseVideo(id).enqueue(new Callback<VcHttpResult<VcCourseVideo>>() {
            @Override
            public void onResponse(Call<VcHttpResult<VcCourseVideo>> call, Response<VcHttpResult<VcCourseVideo>> response) {
                VcHttpResult<VcCourseVideo> result = response.body();
                // Retrofit gives no body for non-2xx replies, so those fail here with the HTTP
                // status as the code.
                if (result == null) {
                    callback.onFail(String.valueOf(response.code()), "视频获取失败");
                } else if ("1000".equals(result.code) && result.detail != null) {
                    VcCourseVideo video = result.detail;
                    startPlayer(ViaxApplication.getContext(),
                            new VideoInfo(video.name, video.file_url, video.cover_url, false, false), null);
                    callback.onSuccess(video);
                } else {
                    callback.onFail(result.code, result.msg);
                }
            }

            @Override
            public void onFailure(Call<VcHttpResult<VcCourseVideo>> call, Throwable t) {
                callback.onFail("-1", "网络链接错误");
            }
        });
    }

    private static void startPlayer(Context context, VideoInfo videoInfo, String scheduleId) {
        Intent intent = new Intent(context, VodPlayerActivity.class);
        intent.putExtra(VodPlayerActivity.KEY_VIDEO_INFO, videoInfo);
        intent.putExtra(VodPlayerActivity.KEY_SCHEDULE_ID, scheduleId);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, as with
        // the application context used by playVcCourse.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
