// Stand-in for Tencent TRTC SDK (LiteAVSDK_TRTC), written for this project's runs and tests.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Tencent's TRTC SDK (the audio/video room client), written for this project's runs and
 * tests. No media is captured, sent or played. Rooms live in memory in this process: each client in
 * a room hears of the others entering and leaving, and of their camera or screen (one main stream) and
 * microphone going on and off. With no sound there is no loudness to report.
 * sharedInstance is the app's client; create() makes another one, e.g. a teacher that a run drives:
 * <pre>
 *   TRTCCloud teacher = TRTCCloud.create();
 *   teacher.setListener(listener);            // sees the student enter, publish video/audio, leave
 *   TRTCCloudDef.TRTCParams p = new TRTCCloudDef.TRTCParams();
 *   p.userId = "t2001"; p.strRoomId = "s1104";
 *   teacher.enterRoom(p, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
 *   teacher.startLocalPreview(true, null);    // the students see the teacher's video
 *   teacher.startLocalAudio(2);
 *   teacher.exitRoom();
 * </pre>
 * Listener calls arrive on the main thread, posted after the call that caused them.
 */
public class TRTCCloud {
    private static final Map<String, List<TRTCCloud>> ROOMS = new HashMap<>();
    private static TRTCCloud sSharedInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager mBeautyManager = new TXBeautyManager();
    private final Map<String, TXCloudVideoView> mRemoteViews = new HashMap<>();
    private TRTCCloudListener mListener;
    private String mUserId;
    private String mRoomId;
    private boolean mCamera;
    private boolean mScreen;
    private boolean mAudio;
    private boolean mPublishedVideo;
    private boolean mPublishedAudio;
    private TXCloudVideoView mLocalView;

    private interface Event {
        void send(TRTCCloudListener listener);
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sSharedInstance == null) {
            sSharedInstance = new TRTCCloud();
        }
        return sSharedInstance;
    }

    /** Another client in this process, with its own user and room. */
    public static TRTCCloud create() {
        return new TRTCCloud();
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (params == null || TextUtils.isEmpty(params.userId) || TextUtils.isEmpty(params.strRoomId)) {
            post(this, l -> l.onError(-3316, "invalid enter room params", null));
            post(this, l -> l.onEnterRoom(-3316));
            return;
        }
        exitRoom();
        synchronized (ROOMS) {
            mUserId = params.userId;
            mRoomId = params.strRoomId;
            List<TRTCCloud> room = ROOMS.get(mRoomId);
            if (room == null) {
                room = new ArrayList<>();
                ROOMS.put(mRoomId, room);
            }
            post(this, l -> l.onEnterRoom(1));
            for (TRTCCloud other : room) {
                final String otherId = other.mUserId;
                post(this, l -> l.onRemoteUserEnterRoom(otherId));
                if (other.mPublishedVideo) {
                    post(this, l -> l.onUserVideoAvailable(otherId, true));
                }
                if (other.mPublishedAudio) {
                    post(this, l -> l.onUserAudioAvailable(otherId, true));
                }
                final String myId = mUserId;
                post(other, l -> l.onRemoteUserEnterRoom(myId));
            }
            room.add(this);
            publish();
            reportQuality(room);
        }
    }

    /** Leaves the room; nothing happens when not in one. */
    public void exitRoom() {
        synchronized (ROOMS) {
            if (mRoomId == null) {
                return;
            }
            List<TRTCCloud> room = ROOMS.get(mRoomId);
            room.remove(this);
            final String myId = mUserId;
            for (TRTCCloud other : room) {
                post(other, l -> l.onRemoteUserLeaveRoom(myId, 0));
            }
            if (room.isEmpty()) {
                ROOMS.remove(mRoomId);
            } else {
                reportQuality(room);
            }
            mRoomId = null;
            mPublishedVideo = false;
            mPublishedAudio = false;
            post(this, l -> l.onExitRoom(0));
        }
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mCamera = true;
        if (mLocalView != null && mLocalView != view) {
            render(mLocalView, null);
        }
        mLocalView = view;
        render(view, "本地画面");
        publish();
    }

    public void stopLocalPreview() {
        mCamera = false;
        render(mLocalView, null);
        mLocalView = null;
        publish();
    }

    public void switchCamera() {
    }

    public void startLocalAudio(int quality) {
        mAudio = true;
        publish();
    }

    public void stopLocalAudio() {
        mAudio = false;
        publish();
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void setAudioRoute(int route) {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        TXCloudVideoView old = mRemoteViews.put(userId, view);
        if (old != null && old != view) {
            render(old, null);
        }
        render(view, userId);
    }

    public void stopRemoteView(String userId) {
        render(mRemoteViews.remove(userId), null);
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    /** The screen takes the place of the camera on the main stream. */
    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        if (!mScreen) {
            mScreen = true;
            post(this, l -> l.onScreenCaptureStarted());
        }
        publish();
    }

    /** Nothing happens when not capturing. */
    public void stopScreenCapture() {
        if (!mScreen) {
            return;
        }
        mScreen = false;
        post(this, l -> l.onScreenCaptureStopped(0));
        publish();
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    /** Tells the room when this client's video or audio comes or goes. */
    private void publish() {
        synchronized (ROOMS) {
            if (mRoomId == null) {
                return;
            }
            final boolean video = mCamera || mScreen;
            final boolean audio = mAudio;
            final String myId = mUserId;
            for (TRTCCloud other : ROOMS.get(mRoomId)) {
                if (other == this) {
                    continue;
                }
                if (video != mPublishedVideo) {
                    post(other, l -> l.onUserVideoAvailable(myId, video));
                }
                if (audio != mPublishedAudio) {
                    post(other, l -> l.onUserAudioAvailable(myId, audio));
                }
            }
            mPublishedVideo = video;
            mPublishedAudio = audio;
        }
    }

    /** Every link in the process is as good as it gets. */
    private static void reportQuality(List<TRTCCloud> room) {
        for (TRTCCloud client : room) {
            final TRTCCloudDef.TRTCQuality local = new TRTCCloudDef.TRTCQuality();
            local.userId = "";
            local.quality = TRTCCloudDef.TRTC_QUALITY_Excellent;
            final ArrayList<TRTCCloudDef.TRTCQuality> remote = new ArrayList<>();
            for (TRTCCloud other : room) {
                if (other != client) {
                    TRTCCloudDef.TRTCQuality quality = new TRTCCloudDef.TRTCQuality();
                    quality.userId = other.mUserId;
                    quality.quality = TRTCCloudDef.TRTC_QUALITY_Excellent;
                    remote.add(quality);
                }
            }
            client.post(client, l -> l.onNetworkQuality(local, remote));
        }
    }

    private static void render(TXCloudVideoView view, String label) {
        if (view != null) {
            view.showPanel(label);
        }
    }

    private void post(final TRTCCloud target, final Event event) {
        mMainHandler.post(() -> {
            TRTCCloudListener listener = target.mListener;
            if (listener != null) {
                event.send(listener);
            }
        });
    }
}
