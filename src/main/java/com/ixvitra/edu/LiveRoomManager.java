/*
 * Fetches the room settings for a schedule and checks three things in turn: the HTTP code, the
 * server's result code, then the live status. Only when all pass does it sign the user in to
 * TRTCMeeting and open MeetingMainActivity. Every error goes out through fail(), and onSuccess
 * receives the room settings only after the room screen has been started. Nothing is kept between
 * calls; all state travels as parameters.
 */
package com.ixvitra.edu;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.ixvitra.edu.bean.LiveRoomSetting;
import com.ixvitra.edu.bean.UserInfo;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.ui.MeetingMainActivity;
import com.ixvitra.library.common.ViaxCallback;
import com.ixvitra.livecourse.model.TRTCMeeting;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opens a live lesson: the room's settings from the server, the logged-in student signed in to the
 * class, then the room screen. Failures are toasted and told to the callback: code "0" the lesson
 * has not started, "1" it is over (the caller's list is out of date), else the server's or
 * network's code.
 */
public class LiveRoomManager {
    /** 直播状态 of the room settings. */
    private static final int STATUS_NOT_STARTED = 0;
    /**
     * Any status other than 0 and 2, such as 1, goes on to enter the room.
     */
    private static final int STATUS_OVER = 2;

    public static void enterLiveRoom(final Context context, final String scheduleId, final String title,
                                     final ArrayList<String> teacherIds, final String evaluateUrl, final ViaxCallback callback) {
        API api = RetrofitManager.getRetrofit().create(API.class);
        api.getRoomSettingInfo(scheduleId).enqueue(new Callback<HttpResult<LiveRoomSetting>>() {
            @Override
            public void onResponse(Call<HttpResult<LiveRoomSetting>> call, Response<HttpResult<LiveRoomSetting>> response) {
                HttpResult<LiveRoomSetting> result = response.body();
                // A non-200 reply is reported with the HTTP code as text, e.g. "500"; the null
                // check also catches a 200 with no body.
                if (response.code() != 200 || result == null) {
                    fail(callback, "" + response.code(), "获取教室信息失败");
                } else if (!"1000".equals(result.code) || result.data == null) {
                    fail(callback, result.code, result.msg);
                } else if (result.data.status == STATUS_NOT_STARTED) {
                    fail(callback, "0", "课程未开始，请耐心等待");
                } else if (result.data.status == STATUS_OVER) {
                    fail(callback, "1", "课程已结束");
                } else {
                    enter(context, scheduleId, title, teacherIds, evaluateUrl, result.data, callback);
                }
            }

            @Override
            public void onFailure(Call<HttpResult<LiveRoomSetting>> call, Throwable t) {
                fail(callback, "-1", "网络链接错误");
            }
        });
    }

    private static void enter(final Context context, final String scheduleId, final String title,
                              final ArrayList<String> teacherIds, final String evaluateUrl,
                              final LiveRoomSetting setting, final ViaxCallback callback) {
        // With no stored profile the user id doubles as the display name, and the avatar and
        // userSig are null; so a login whose profile load failed can still reach the room.
        final String userId = LoginManager.getUserId();
        UserInfo userInfo = LoginManager.getUserInfo();
        final String userName = userInfo == null ? userId : userInfo.nickname;
        final String userAvatar = userInfo == null ? null : userInfo.avatar;
        String userSig = userInfo == null ? null : userInfo.userSig;
        // The SDK login must succeed before the room screen starts; a non-zero SDK code is passed
        // to fail() with the SDK's message.
        TRTCMeeting.sharedInstance(context).login(userId, userSig, (code, msg) -> {
            if (code != 0) {
                fail(callback, "" + code, msg);
                return;
            }
            MeetingMainActivity.enterRoom(context, scheduleId, userId, userName, userAvatar, setting, title, teacherIds, evaluateUrl);
            // The callback is optional here, so the room can be opened without anyone listening.
            if (callback != null) {
                callback.onSuccess(setting);
            }
        });
    }

    private static void fail(ViaxCallback callback, String code, String msg) {
        ToastUtils.showShort(msg);
        if (callback != null) {
            callback.onFail(code, msg);
        }
    }
}
