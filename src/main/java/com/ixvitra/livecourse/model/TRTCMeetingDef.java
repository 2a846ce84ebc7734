package com.ixvitra.livecourse.model;

public class TRTCMeetingDef {

    /**
     * A member of the room: user id, with the name and avatar of their profile.
     */
    public static class UserInfo {
        public String userId;
        public String userName;
        public String userAvatar;

        @Override
        public String toString() {
            return "UserInfo{" +
                    "userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", userAvatar='" + userAvatar + '\'' +
                    '}';
        }
    }
}
