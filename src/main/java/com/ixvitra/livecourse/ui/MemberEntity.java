/*
 * Holds what the room screen knows about one member of the class: profile, role, audio and video
 * state, network quality, volume, and the two views drawn for them. It is a mutable bean, and
 * setters store values as given. isTeacher and isSubStream derive their answers from role and
 * userId. The same entity is read by other views such as the member list, so changing a field and
 * then refreshing those views is how state reaches the screen.
 */
package com.ixvitra.livecourse.ui;

import com.ixvitra.livecourse.ui.widget.video.CourseMemberView;

/**
 * A member of the class as the room screen shows them.
 */
public class MemberEntity {
    /** Role of a teacher (or a teacher's second stream). */
    public static final int ROLE_TEACHER = 1;

    /** The camera this member (oneself) uses. */
    public boolean isFrontCamera = true;
    private String userId;
    private String userName;
    private String userAvatar;
    /**
     * Defaults to 0, so a member counts as a teacher only after setRole(ROLE_TEACHER).
     */
    private int role;
    /**
     * Whether the member sends audio. Showing the microphone as on also needs muteAudio to be
     * false.
     */
    private boolean audioAvailable;
    private boolean videoAvailable;
    private boolean shareVideoAvailable;
    private boolean muteAudio;
    private boolean muteVideo;
    /**
     * Kept only; this class does not read it.
     */
    private boolean showAudioEvaluation;
    private boolean showOutSide;
    /**
     * A flag for callers to mark that this member's views need refreshing. This class only stores
     * it.
     */
    private boolean needFresh;
    /** 1 bad, 2 fair, 3 good. */
    private int quality;
    /**
     * The last volume passed in, stored unchanged with no range check.
     */
    private int audioVolume;
    /**
     * The render view that is moved between tiles. Its isSelfView is what tells oneself apart in
     * the member list.
     */
    private MeetingVideoView meetingVideoView;
    /**
     * The tile view showing this member, held so the entity can reach it.
     */
    private CourseMemberView videoMemberView;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Compares against ROLE_TEACHER only, so any other role value, including the default 0, is not
     * a teacher.
     */
    public boolean isTeacher() {
        return role == ROLE_TEACHER;
    }

    /** A second stream (screen or desk) is sent under the user id with "_sub" after it. */
    public boolean isSubStream() {
        // For example "t01_sub" gives true, while "t01" and a null id give false. The null check
        // avoids a NullPointerException before setUserId is called.
        return userId != null && userId.endsWith("_sub");
    }

    public boolean isAudioAvailable() {
        return audioAvailable;
    }

    public void setAudioAvailable(boolean audioAvailable) {
        this.audioAvailable = audioAvailable;
    }

    public boolean isVideoAvailable() {
        return videoAvailable;
    }

    public void setVideoAvailable(boolean videoAvailable) {
        this.videoAvailable = videoAvailable;
    }

    public void setShareVideoAvailable(boolean shareVideoAvailable) {
        this.shareVideoAvailable = shareVideoAvailable;
    }

    public boolean isMuteAudio() {
        return muteAudio;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    public boolean isMuteVideo() {
        return muteVideo;
    }

    public void setMuteVideo(boolean muteVideo) {
        this.muteVideo = muteVideo;
    }

    public void setShowAudioEvaluation(boolean showAudioEvaluation) {
        this.showAudioEvaluation = showAudioEvaluation;
    }

    public boolean isShowOutSide() {
        return showOutSide;
    }

    public void setShowOutSide(boolean showOutSide) {
        this.showOutSide = showOutSide;
    }

    public boolean isNeedFresh() {
        return needFresh;
    }

    public void setNeedFresh(boolean needFresh) {
        this.needFresh = needFresh;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setAudioVolume(int audioVolume) {
        this.audioVolume = audioVolume;
    }

    public MeetingVideoView getMeetingVideoView() {
        return meetingVideoView;
    }

    public void setMeetingVideoView(MeetingVideoView meetingVideoView) {
        this.meetingVideoView = meetingVideoView;
    }

    public CourseMemberView getVideoMemberView() {
        return videoMemberView;
    }

    public void setVideoMemberView(CourseMemberView videoMemberView) {
        this.videoMemberView = videoMemberView;
    }
}
