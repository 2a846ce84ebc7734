/*
 * onCreate finds the controls, builds the player and starts the lesson from the intent. play() is
 * the one entry for starting a lesson: it resets the paused and ended flags, the button and the
 * progress, and then applies the current speed. Player events update progress and the ended state.
 * onPause and onResume stop and restart playback, but a user pause or a finished lesson is never
 * overridden. mScheduleId names the lesson whose time is reported, so it is switched only after
 * the old lesson's history is sent.
 */
package com.ixvitra.vodlib;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.bean.CourseReplay;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.player.business.bean.VideoInfo;
import com.ixvitra.vodlib.ui.view.SpeedChangeDialog;
import com.ixvitra.vodlib.ui.view.VodMoreView;
import com.ixvitra.vodlib.ui.view.VodPlayListView;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The replay player. Plays the "VideoInfo" extra's file_url (a URL or a downloaded file), changes
 * the speed through SpeedChangeDialog, lists the course's replays in VodPlayListView, and reports
 * the seconds played of the lesson ("schedule_id" extra) through savePlayHistory when it is left.
 */
public class VodPlayerActivity extends BaseActivity implements View.OnClickListener, ITXVodPlayListener,
        VodMoreView.Callback, VodPlayListView.ItemClickListener {
    public static final String KEY_VIDEO_INFO = "VideoInfo";
    /** The lesson's schedule id; none for a VC video. */
    public static final String KEY_SCHEDULE_ID = "schedule_id";
    private static final String TAG = "VodPlayerActivity";

    /**
     * The player must stay alive until onDestroy, which reads its position and then stops it.
     */
    TXVodPlayer mVodPlayer;
    /**
     * The URL now playing. Replay after the end uses it, and the playlist uses it to mark the
     * current item and skip re-picks.
     */
    private String mPlayUrl;
    private String mScheduleId;
    /**
     * Kept so each new lesson started by play() uses the chosen speed.
     */
    private float mSpeed = 1.0f;
    /**
     * True only while the user has paused with the button. onResume checks it so that returning to
     * the screen does not start a paused video.
     */
    private boolean mUserPaused;
    /**
     * Set by the end event and cleared by play(). While set, the pause button restarts the lesson.
     */
    private boolean mEnded;
    /**
     * Holds the server's replays in the same order as the playlist models, so a playlist position
     * also indexes this list.
     */
    private List<CourseReplay> mReplayList;

    private TextView mTvTitle;
    private TextView mBtnPause;
    private TextView mTvCurrent;
    private TextView mTvDuration;
    private TextView mBtnSpeed;
    private TextView mBtnPlaylist;
    private ProgressBar mProgressBar;
    private VodPlayListView mPlayListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.superplayer_activity_vod_player);
        mTvTitle = findViewById(R.id.superplayer_tv_title);
        mBtnPause = findViewById(R.id.superplayer_iv_pause);
        mTvCurrent = findViewById(R.id.superplayer_tv_current);
        mTvDuration = findViewById(R.id.superplayer_tv_duration);
        mBtnSpeed = findViewById(R.id.superplayer_tv_speed);
        mBtnPlaylist = findViewById(R.id.superplayer_tv_playlist);
        mProgressBar = findViewById(R.id.superplayer_progress);
        mPlayListView = findViewById(R.id.superplayer_playlist_view);
        findViewById(R.id.superplayer_iv_back).setOnClickListener(this);
        mBtnPause.setOnClickListener(this);
        mBtnSpeed.setOnClickListener(this);
        mBtnPlaylist.setOnClickListener(this);
        mPlayListView.setOnItemClickListener(this);

        // The VideoInfo extra must be present, because its title and file_url are read without a
        // null check.
        VideoInfo videoInfo = (VideoInfo) getIntent().getSerializableExtra(KEY_VIDEO_INFO);
        mScheduleId = getIntent().getStringExtra(KEY_SCHEDULE_ID);
        mVodPlayer = new TXVodPlayer(this);
        mVodPlayer.setVodListener(this);
        mVodPlayer.setPlayerView((TXCloudVideoView) findViewById(R.id.superplayer_cloud_video_view));
        play(videoInfo.title, videoInfo.file_url);
        // A downloaded lesson plays alone; an online one lists its course's replays.
        if (!videoInfo.isLocal && !TextUtils.isEmpty(mScheduleId)) {
            loadReplayList();
        }
    }

    private void play(String title, String url) {
        mTvTitle.setText(title);
        mPlayUrl = url;
        mUserPaused = false;
        mEnded = false;
        mBtnPause.setText("暂停");
        showProgress(0, 0);
        mVodPlayer.startPlay(url);
        // The rate is set after startPlay, so a speed such as 1.5 carries over to the next lesson
        // or a replay.
        mVodPlayer.setRate(mSpeed);
    }

    private void loadReplayList() {
        API api = RetrofitManager.getRetrofit().create(API.class);
        api.getCourseReplayList(LoginManager.getToken(), mScheduleId).enqueue(new Callback<HttpResult<List<CourseReplay>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<CourseReplay>>> call, Response<HttpResult<List<CourseReplay>>> response) {
                HttpResult<List<CourseReplay>> result = response.body();
                // Success means a body with code "1000" and a non-empty list. Anything else is
                // only logged, and the playlist stays hidden.
                if (result != null && "1000".equals(result.code) && result.data != null && result.data.size() > 0) {
                    mReplayList = result.data;
                    List<SuperPlayerModel> models = new ArrayList<>();
                    for (CourseReplay replay : mReplayList) {
                        models.add(new SuperPlayerModel(replay.play_url, replay.title));
                    }
                    mPlayListView.setData(models);
                    // Marks the lesson already playing as the current item in the list.
                    mPlayListView.setCurSelectUrl(mPlayUrl);
                    mBtnPlaylist.setVisibility(View.VISIBLE);
                } else {
                    Log.w(TAG, "getCourseReplayList: " + response.code() + " " + result);
                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<CourseReplay>>> call, Throwable t) {
                Log.w(TAG, "getCourseReplayList", t);
            }
        });
    }

    /** Reports how far the current lesson was played, in seconds. */
    private void savePlayHistory() {
        // A video with no schedule id, such as a VC video, reports nothing.
        if (TextUtils.isEmpty(mScheduleId)) {
            return;
        }
        // The position in seconds is cut to whole seconds, so 125.8 s is sent as 125. The report
        // is fire-and-forget, and its result is only logged.
        long playLength = (long) mVodPlayer.getCurrentPlaybackTime();
        API api = RetrofitManager.getRetrofit().create(API.class);
        api.savePlayHistory(mScheduleId, LoginManager.getToken(), playLength).enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                Log.d(TAG, "savePlayHistory: " + response.code() + " " + response.body());
            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {
                Log.w(TAG, "savePlayHistory", t);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.superplayer_iv_back) {
            finish();
        } else if (id == R.id.superplayer_iv_pause) {
            // After the end, the button replays the same lesson from the start, using the title
            // now shown.
            if (mEnded) {
                play(mTvTitle.getText().toString(), mPlayUrl);
                return;
            }
            // Toggles between pause and resume, and the label then shows the action the next tap
            // will do.
            mUserPaused = !mUserPaused;
            if (mUserPaused) {
                mVodPlayer.pause();
            } else {
                mVodPlayer.resume();
            }
            mBtnPause.setText(mUserPaused ? "播放" : "暂停");
        } else if (id == R.id.superplayer_tv_speed) {
            SpeedChangeDialog dialog = new SpeedChangeDialog(this);
            dialog.setDarkMode();
            dialog.setCallback(this);
            dialog.show();
        } else if (id == R.id.superplayer_tv_playlist) {
            // The button opens or closes the playlist panel.
            mPlayListView.setVisibility(mPlayListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onSpeedChange(float speed) {
        mSpeed = speed;
        mVodPlayer.setRate(speed);
        // The label shows the factor, for example 1.5 becomes "1.5X".
        mBtnSpeed.setText(speed + "X");
    }

    @Override
    public void onItemClick(int pos, SuperPlayerModel model) {
        mPlayListView.setVisibility(View.GONE);
        // Picking the lesson already playing only closes the list.
        if (model.url.equals(mPlayUrl)) {
            return;
        }
        // History is sent before mScheduleId changes, so the old lesson's time goes under its own
        // schedule id.
        savePlayHistory();
        // Uses pos into mReplayList, which matches the playlist because the models were built from
        // it in order.
        mScheduleId = mReplayList.get(pos).schedule_id;
        play(model.title, model.url);
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        if (event == TXVodConstants.VOD_PLAY_EVT_PLAY_BEGIN) {
            // getDuration is in seconds and the bar works in milliseconds, so 90.5 s becomes
            // 90500.
            showProgress(0, (int) (player.getDuration() * 1000));
        } else if (event == TXVodConstants.VOD_PLAY_EVT_PLAY_PROGRESS) {
            // Progress events carry position and duration in milliseconds.
            showProgress(param.getInt(TXVodConstants.EVT_PLAY_PROGRESS_MS), param.getInt(TXVodConstants.EVT_PLAY_DURATION_MS));
        } else if (event == TXVodConstants.VOD_PLAY_EVT_PLAY_END) {
            mEnded = true;
            mBtnPause.setText("播放");
        } else if (event < 0) {
            Log.w(TAG, "onPlayEvent " + event + " " + param.getString(TXVodConstants.EVT_DESCRIPTION));
            ToastUtils.showLong("视频播放失败");
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {
    }

    private void showProgress(int positionMs, int durationMs) {
        // Both labels are shown in whole seconds, so 65999 ms is shown as "01:05".
        mTvCurrent.setText(formatTime(positionMs / 1000));
        mTvDuration.setText(formatTime(durationMs / 1000));
        // A maximum of at least 1 keeps the bar valid while the duration is still 0, before
        // playback begins.
        mProgressBar.setMax(Math.max(durationMs, 1));
        mProgressBar.setProgress(positionMs);
    }

    private static String formatTime(int seconds) {
        // Minutes are not wrapped into hours, so 3725 seconds is shown as "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when the user had not paused and the lesson had not ended, because onPause
        // always pauses.
        if (!mUserPaused && !mEnded) {
            mVodPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVodPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // History is read and sent before stopPlay, while the player still holds the current
        // lesson's position.
        savePlayHistory();
        mVodPlayer.stopPlay(true);
        super.onDestroy();
    }
}
