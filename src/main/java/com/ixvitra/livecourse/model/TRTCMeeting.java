/*
 * Wraps the TRTC room and the IM SDK behind one process-wide object. The expected order is login,
 * optionally setSelfProfile, then enterMeeting. leaveMeeting undoes an entry, and it also runs
 * before each new entry, after a failed room entry and when the group is dismissed. mRoomId is the
 * shared in-meeting flag: it is set as soon as entry starts and cleared on leaving or on failure.
 * Sends, incoming messages and most room events are dropped while it is null. Every ActionCallback
 * result goes through callback(), which runs it on the main thread.
 */
package com.ixvitra.livecourse.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ixvitra.edu.baselib.image.ImageEntity;
import com.ixvitra.edu.baselib.image.ImageShowEntity;
import com.ixvitra.edu.network.FileUploadUtil;
import com.ixvitra.library.common.ViaxCallback;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The live class of one student: the TRTC room (video and audio) and the IM group of the same id
 * (chat and commands). It keeps the room's other members and calls its delegate on the main thread.
 * A command travels as an IM custom message whose description is the command and whose data is its
 * text; one sent to a single user arrives like a room command.
 */
public class TRTCMeeting {
    private static final String TAG = "TRTCMeeting";
    private static TRTCMeeting sInstance;

    /**
     * Posts work to the main thread when a result arrives on another thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TRTCCloud mTRTCCloud;
    private final V2TIMManager mIMManager;
    /**
     * One encoder setting object is kept for the whole session. Each setter changes one field and
     * resends all of them, so earlier settings stay in force.
     */
    private final TRTCCloudDef.TRTCVideoEncParam mVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
    /** Members of the room, oneself left out. */
    private final Map<String, TRTCMeetingDef.UserInfo> mMembers = new LinkedHashMap<>();
    private TRTCMeetingDelegate mDelegate;
    /**
     * Held from a successful group join until onEnterRoom reports the room result. It is cleared
     * on leaving, so a result for a meeting already left reaches no one.
     */
    private TRTCMeetingCallback.ActionCallback mEnterCallback;
    /**
     * Set only after IM login succeeds; enterMeeting refuses to start while it is empty.
     */
    private String mUserId;
    /**
     * Stored before login completes and reused as the room entry signature.
     */
    private String mUserSig;
    private String mRoomId;
    /**
     * Read by startMicrophone, so a change applies from the next start.
     */
    private int mAudioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
    /**
     * The side last asked for, so switchCamera can tell whether a flip is needed.
     */
    private boolean mFrontCamera = true;

    /**
     * Created once under the class lock, using the application context, so it keeps no activity
     * alive.
     */
    public static synchronized TRTCMeeting sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCMeeting(context.getApplicationContext());
        }
        return sInstance;
    }

    private TRTCMeeting(Context context) {
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        // Listeners are registered here only and are not replaced anywhere else in this class.
        mTRTCCloud.setListener(new RoomListener());
        mIMManager = V2TIMManager.getInstance();
        mIMManager.setAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                onMessage(msg);
            }
        });
        mIMManager.setGroupListener(new V2TIMGroupListener() {
            @Override
            public void onGroupDismissed(final String groupID, String opUserID) {
                // Only our own group counts. Leaving first clears the room state; then the
                // delegate hears of it on the main thread.
                if (groupID.equals(mRoomId)) {
                    leaveMeeting(null);
                    runOnMain(() -> {
                        if (mDelegate != null) {
                            mDelegate.onRoomDestroy(groupID);
                        }
                    });
                }
            }
        });
    }

    /** Signs in to IM as this user; needed before enterMeeting. */
    public void login(final String userId, String userSig, final TRTCMeetingCallback.ActionCallback callback) {
        // Stored at once, before the login result, for use by enterMeeting.
        mUserSig = userSig;
        mIMManager.login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                mUserId = userId;
                // Success is reported with code 0 and an empty message.
                callback(callback, 0, "");
            }

            @Override
            public void onError(int code, String desc) {
                callback(callback, code, desc);
            }
        });
    }

    public void setDelegate(TRTCMeetingDelegate delegate) {
        mDelegate = delegate;
    }

    public void setSelfProfile(String userName, String avatarUrl, final TRTCMeetingCallback.ActionCallback callback) {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setNickname(userName);
        info.setFaceUrl(avatarUrl);
        // Sets the IM nickname and avatar that this user's messages carry.
        mIMManager.setSelfInfo(info, actionCallback(callback));
    }

    /** Joins the chat group, then the room; the callback hears when both are done. */
    public void enterMeeting(final String roomId, final TRTCMeetingCallback.ActionCallback callback) {
        if (TextUtils.isEmpty(mUserId)) {
            callback(callback, -1, "未登录");
            return;
        }
        // Leaves any earlier meeting first, so its room, group and member list don't carry over.
        leaveMeeting(null);
        // Set before the join completes, so group messages for this id already pass the onMessage
        // filter.
        mRoomId = roomId;
        mIMManager.joinGroup(roomId, "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Kept until RoomListener.onEnterRoom reports the room entry result.
                mEnterCallback = callback;
                TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
                params.userId = mUserId;
                params.userSig = mUserSig;
                params.strRoomId = roomId;
                // Enters the room with the video call scene, using the same id as the IM group.
                mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
            }

            @Override
            public void onError(int code, String desc) {
                // Undoes the early mRoomId, so later sends fail with the not-in-classroom error.
                mRoomId = null;
                callback(callback, code, desc);
            }
        });
    }

    /** Leaves the room and its group; nothing is left to do when not in one. */
    public void leaveMeeting(TRTCMeetingCallback.ActionCallback callback) {
        if (mRoomId != null) {
            String roomId = mRoomId;
            // Cleared before exiting, so room events that arrive during the exit are dropped by
            // the mRoomId checks.
            mRoomId = null;
            mEnterCallback = null;
            mMembers.clear();
            mTRTCCloud.exitRoom();
            mIMManager.quitGroup(roomId, null);
        }
        // Reports success whether or not a meeting was left.
        callback(callback, 0, "");
    }

    public void setAudioQuality(int quality) {
        mAudioQuality = quality;
    }

    public void startMicrophone() {
        mTRTCCloud.startLocalAudio(mAudioQuality);
    }

    public void stopMicrophone() {
        mTRTCCloud.stopLocalAudio();
    }

    public void startCameraPreview(boolean isFront, TXCloudVideoView view) {
        mFrontCamera = isFront;
        mTRTCCloud.startLocalPreview(isFront, view);
    }

    public void stopCameraPreview() {
        mTRTCCloud.stopLocalPreview();
    }

    public void switchCamera(boolean isFront) {
        // The SDK only toggles, so the camera flips only when the requested side differs:
        // switchCamera(true) while on the front camera does nothing.
        if (isFront != mFrontCamera) {
            mFrontCamera = isFront;
            mTRTCCloud.switchCamera();
        }
    }

    public TXBeautyManager getBeautyManager() {
        return mTRTCCloud.getBeautyManager();
    }

    public void setSpeaker(boolean useSpeaker) {
        // true routes audio to the speaker, false to the earpiece.
        mTRTCCloud.setAudioRoute(useSpeaker ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    public void enableAudioEvaluation(boolean enable) {
        // Volume reports arrive every 300 ms at onUserVoiceVolume; 0 turns them off.
        mTRTCCloud.enableAudioVolumeEvaluation(enable ? 300 : 0);
    }

    public void startRemoteView(String userId, TXCloudVideoView view, TRTCMeetingCallback.ActionCallback callback) {
        mTRTCCloud.startRemoteView(userId, view);
        // Reports success at once, without waiting for a result from the SDK.
        callback(callback, 0, "");
    }

    public void stopRemoteView(String userId, TRTCMeetingCallback.ActionCallback callback) {
        mTRTCCloud.stopRemoteView(userId);
        callback(callback, 0, "");
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        mTRTCCloud.muteRemoteAudio(userId, mute);
    }

    /** The member's profile, as a list of one. */
    public void getUserInfo(String userId, final TRTCMeetingCallback.UserListCallback callback) {
        // This callback is called directly, not through callback(), so it must not be null. Known
        // members also get their cached profile updated by member().
        mIMManager.getUsersInfo(Collections.singletonList(userId), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> infos) {
                List<TRTCMeetingDef.UserInfo> list = new ArrayList<>();
                for (V2TIMUserFullInfo info : infos) {
                    list.add(member(info.getUserID(), info.getNickName(), info.getFaceUrl()));
                }
                callback.onCallback(0, "", list);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onCallback(code, desc, null);
            }
        });
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
        mTRTCCloud.setNetworkQosParam(param);
    }

    public void setVideoResolution(int resolution) {
        mVideoEncParam.videoResolution = resolution;
        mTRTCCloud.setVideoEncoderParam(mVideoEncParam);
    }

    public void setVideoFps(int fps) {
        mVideoEncParam.videoFps = fps;
        mTRTCCloud.setVideoEncoderParam(mVideoEncParam);
    }

    public void setVideoBitrate(int bitrate) {
        mVideoEncParam.videoBitrate = bitrate;
        mTRTCCloud.setVideoEncoderParam(mVideoEncParam);
    }

    /** 0 landscape, 1 portrait. */
    public void setVideoResolutionMode(int mode) {
        mVideoEncParam.videoResolutionMode = mode;
        mTRTCCloud.setVideoEncoderParam(mVideoEncParam);
    }

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        mTRTCCloud.startScreenCapture(encParam, shareParams);
    }

    public void stopScreenCapture() {
        mTRTCCloud.stopScreenCapture();
    }

    public void sendRoomTextMsg(String text, TRTCMeetingCallback.ActionCallback callback) {
        send(V2TIMMessage.createTextMessage(text), null, callback);
    }

    /** Uploads the picture with the app's upload, then sends its URL to the room. */
    public void sendRoomImageMsg(String localFilePath, final TRTCMeetingCallback.ActionCallback callback) {
        FileUploadUtil.uploadImg(localFilePath, new ViaxCallback<String>() {
            @Override
            public void onSuccess(String url) {
                // An empty URL counts as a failed upload, as does onFail below; both report code
                // -1.
                if (TextUtils.isEmpty(url)) {
                    callback(callback, -1, "图片上传失败");
                } else {
                    send(V2TIMMessage.createImageMessage(url), null, callback);
                }
            }

            @Override
            public void onFail(String code, String msg) {
                callback(callback, -1, msg);
            }
        });
    }

    public void sendRoomCustomMsg(String cmd, String message, TRTCMeetingCallback.ActionCallback callback) {
        send(customMessage(cmd, message), null, callback);
    }

    public void sendC2CCustomMsg(String userId, String cmd, String message, TRTCMeetingCallback.ActionCallback callback) {
        send(customMessage(cmd, message), userId, callback);
    }

    private static V2TIMMessage customMessage(String cmd, String message) {
        // A null text becomes empty data. The command goes in the description and the text as
        // UTF-8 bytes.
        return V2TIMMessage.createCustomMessage(message == null ? new byte[0] : message.getBytes(StandardCharsets.UTF_8), cmd);
    }

    /** To the room, or to one user when receiver is set. */
    private void send(V2TIMMessage msg, String receiver, final TRTCMeetingCallback.ActionCallback callback) {
        // Nothing is sent outside a meeting; the callback gets -1.
        if (mRoomId == null) {
            callback(callback, -1, "未进入教室");
            return;
        }
        // Exactly one of receiver and group id is set: a receiver makes a one-to-one message,
        // otherwise the message goes to mRoomId.
        mIMManager.sendMessage(msg, receiver, receiver == null ? mRoomId : null, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage message) {
                callback(callback, 0, "");
            }

            @Override
            public void onError(int code, String desc) {
                callback(callback, code, desc);
            }
        });
    }

    private void onMessage(V2TIMMessage msg) {
        String groupId = msg.getGroupID();
        // Drops everything outside a meeting, plus group messages from other groups; one-to-one
        // messages have no group id and pass.
        if (mRoomId == null || (groupId != null && !groupId.equals(mRoomId))) {
            return;
        }
        // Runs before the delegate check, so a known member's cached name and avatar update even
        // when there is no delegate.
        final TRTCMeetingDef.UserInfo userInfo = member(msg.getSender(), msg.getNickName(), msg.getFaceUrl());
        if (mDelegate == null) {
            return;
        }
        // Text and images count only when they come from the group; custom commands count from
        // either path.
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT && groupId != null) {
            mDelegate.onRecvRoomTextMsg(msg.getText(), userInfo);
        } else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE && groupId != null) {
            ImageShowEntity entity = new ImageShowEntity();
            entity.setId(msg.getMsgID());
            // The one URL serves as the small, large and original image.
            entity.setSmallImage(imageEntity(msg.getImageUrl()));
            entity.setLargeImage(imageEntity(msg.getImageUrl()));
            entity.setOriginalImage(imageEntity(msg.getImageUrl()));
            mDelegate.onRecvRoomImageMsg(entity, userInfo);
        } else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            // The data is decoded as UTF-8, matching how customMessage encodes it.
            mDelegate.onRecvRoomCustomMsg(msg.getCustomDescription(), new String(msg.getCustomData(), StandardCharsets.UTF_8), userInfo);
        }
    }

    private static ImageEntity imageEntity(String url) {
        ImageEntity entity = new ImageEntity();
        entity.setUrl(url);
        return entity;
    }

    /** The member's info, its profile brought up to date; a stranger gets info of their own. */
    private TRTCMeetingDef.UserInfo member(String userId, String userName, String userAvatar) {
        // A member's entry is updated in place. Someone not in mMembers gets a new object that is
        // not added to the map.
        TRTCMeetingDef.UserInfo info = mMembers.get(userId);
        if (info == null) {
            info = new TRTCMeetingDef.UserInfo();
            info.userId = userId;
        }
        info.userName = userName;
        info.userAvatar = userAvatar;
        return info;
    }

    /**
     * Adapts an IM result to an ActionCallback, with code 0 and an empty message on success.
     */
    private V2TIMCallback actionCallback(final TRTCMeetingCallback.ActionCallback callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback(callback, 0, "");
            }

            @Override
            public void onError(int code, String desc) {
                callback(callback, code, desc);
            }
        };
    }

    private void callback(final TRTCMeetingCallback.ActionCallback callback, final int code, final String msg) {
        // A null callback is skipped; otherwise the result runs on the main thread.
        if (callback != null) {
            runOnMain(() -> callback.onCallback(code, msg));
        }
    }

    private void runOnMain(Runnable runnable) {
        // Already on the main thread, the runnable runs inline, keeping its order with the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /** Room events, passed on while in the room. */
    private class RoomListener extends TRTCCloudListener {
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // Errors are passed on even outside a meeting.
            Log.d(TAG, "onError: " + errCode + " " + errMsg);
            if (mDelegate != null) {
                mDelegate.onError(errCode, errMsg);
            }
        }

        @Override
        public void onEnterRoom(long result) {
            // Taken and cleared first, because leaveMeeting below also clears mEnterCallback and
            // would lose it.
            TRTCMeetingCallback.ActionCallback callback = mEnterCallback;
            mEnterCallback = null;
            // A positive result is success. Zero or a negative value is passed on as the int error
            // code, after leaving the meeting.
            if (result > 0) {
                callback(callback, 0, "进入教室成功");
            } else {
                leaveMeeting(null);
                callback(callback, (int) result, "进入教室失败");
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            if (mRoomId == null) {
                return;
            }
            // A fresh entry replaces any cached one under the same id. Its name and avatar refill
            // from later messages or getUserInfo.
            TRTCMeetingDef.UserInfo info = new TRTCMeetingDef.UserInfo();
            info.userId = userId;
            mMembers.put(userId, info);
            if (mDelegate != null) {
                mDelegate.onUserEnterRoom(userId);
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            // Users never recorded as entering are not reported as leaving.
            if (mRoomId == null || mMembers.remove(userId) == null) {
                return;
            }
            if (mDelegate != null) {
                mDelegate.onUserLeaveRoom(userId);
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // Only users recorded as members are reported.
            if (mMembers.containsKey(userId) && mDelegate != null) {
                mDelegate.onUserVideoAvailable(userId, available);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            if (mMembers.containsKey(userId) && mDelegate != null) {
                mDelegate.onUserAudioAvailable(userId, available);
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            if (mRoomId == null || mDelegate == null) {
                return;
            }
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                // An empty user id is passed to the delegate as null.
                mDelegate.onUserVolumeUpdate(TextUtils.isEmpty(info.userId) ? null : info.userId, info.volume);
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            // Quality updates are passed on only within a meeting.
            if (mRoomId != null && mDelegate != null) {
                mDelegate.onNetworkQuality(localQuality, remoteQuality);
            }
        }

        @Override
        public void onScreenCaptureStarted() {
            // Screen capture events are passed on without a meeting check.
            if (mDelegate != null) {
                mDelegate.onScreenCaptureStarted();
            }
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            if (mDelegate != null) {
                mDelegate.onScreenCaptureStopped(reason);
            }
        }
    }
}
