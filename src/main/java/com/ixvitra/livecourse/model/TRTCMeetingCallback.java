package com.ixvitra.livecourse.model;

import java.util.List;

/**
 * Results of TRTCMeeting's calls; code 0 is success.
 */
public class TRTCMeetingCallback {

    public interface ActionCallback {
        void onCallback(int code, String msg);
    }

    public interface UserListCallback {
        void onCallback(int code, String msg, List<TRTCMeetingDef.UserInfo> list);
    }
}
