package com.ixvitra.livecourse.model;

import com.ixvitra.edu.baselib.image.ImageShowEntity;
import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

/**
 * Events of the live class, called by TRTCMeeting on the main thread.
 */
public interface TRTCMeetingDelegate {
    void onError(int errCode, String errMsg);

    /** The room was closed by the teacher; TRTCMeeting has already left it. */
    void onRoomDestroy(String roomId);

    void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, List<TRTCCloudDef.TRTCQuality> remoteQuality);

    /** userId is null for oneself. */
    void onUserVolumeUpdate(String userId, int volume);

    void onUserEnterRoom(String userId);

    void onUserLeaveRoom(String userId);

    void onUserVideoAvailable(String userId, boolean available);

    void onUserAudioAvailable(String userId, boolean available);

    void onRecvRoomTextMsg(String message, TRTCMeetingDef.UserInfo userInfo);

    void onRecvRoomImageMsg(ImageShowEntity imageShowEntity, TRTCMeetingDef.UserInfo userInfo);

    /** Commands sent to the room and those sent to oneself alone. */
    void onRecvRoomCustomMsg(String cmd, String message, TRTCMeetingDef.UserInfo userInfo);

    void onScreenCaptureStarted();

    void onScreenCapturePaused();

    void onScreenCaptureResumed();

    void onScreenCaptureStopped(int reason);
}
