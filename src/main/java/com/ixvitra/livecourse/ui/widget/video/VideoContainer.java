/*
 * Shows up to three member tiles: the local user, the teacher, and the teacher's desk stream. Each
 * member is taken by index from a shared list and routed to one of these tiles. initData must run
 * before notifyAddData or refresh, because both read the list, the teacher IDs and the meeting
 * object. refreshView starts or stops camera preview or remote playback through the meeting
 * object, switches between the video layout and the avatar, and fills in the name, avatar and mic
 * icon where the tile still has those children. Single taps on the desk tile are passed to an
 * OnTapDeskListener.
 */
package com.ixvitra.livecourse.ui.widget.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ixvitra.livecourse.R;
import com.ixvitra.livecourse.model.TRTCMeeting;
import com.ixvitra.livecourse.ui.MeetingVideoView;
import com.ixvitra.livecourse.ui.MemberEntity;

import java.util.ArrayList;
import java.util.List;

public class VideoContainer extends RelativeLayout implements MeetingVideoView.Listener {

    private Context              context;
    private TRTCMeeting          mTRTCMeeting;
    private List<MemberEntity>   mMemberEntityList;
    private OnTapDeskListener    onTapDeskListener;
    private List<String>         mTeacherIdList;
    /**
     * These three tiles are filled from the inflated layout in setup; members that match none of
     * them are never shown.
     */
    CourseMemberView       mMemberViewTeacher;
    CourseMemberView       mVideoViewTDesk;
    CourseMemberView       mMemberViewSelf;

    public VideoContainer(Context context) {
        super(context);
        setup();
    }

    public VideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public VideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        View rootView = inflate(getContext(), R.layout.view_liveroom_video_container, this);
        mVideoViewTDesk = rootView.findViewById(R.id.videoview_teacher_desk);
        mMemberViewTeacher = rootView.findViewById(R.id.memberview_teacher);
        mMemberViewSelf = rootView.findViewById(R.id.memberview_self);
        mVideoViewTDesk.setListener(this);
        mMemberViewTeacher.setListener(this);
        mMemberViewSelf.setListener(this);
        // The desk tile shows video only, so its mic, name and avatar children are detached and
        // their fields nulled; the null checks in refreshView and refreshRemoteVideo then skip
        // them for this tile.
        mVideoViewTDesk.removeView(mVideoViewTDesk.mImgMicStatus);
        mVideoViewTDesk.removeView(mVideoViewTDesk.mTvMemberName);
        mVideoViewTDesk.removeView(mVideoViewTDesk.mImgHeader);
        mVideoViewTDesk.mImgMicStatus = null;
        mVideoViewTDesk.mTvMemberName = null;
        mVideoViewTDesk.mImgHeader = null;
    }

    /**
     * The list is kept by reference, so later positions passed to notifyAddData and refresh index
     * into the caller's current list.
     */
    public void initData(TRTCMeeting trtcMeeting, List<MemberEntity> memberList, ArrayList<String> teacherList) {
        this.mTRTCMeeting = trtcMeeting;
        this.mMemberEntityList = memberList;
        this.mTeacherIdList = teacherList;
    }

    /**
     * Exact match against the teacher IDs; a null or empty ID list means no one is a teacher.
     */
    private boolean isTeacher(String userId) {
        if (mTeacherIdList == null || mTeacherIdList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < mTeacherIdList.size(); i++) {
            if (mTeacherIdList.get(i).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches a teacher's sub-stream ID, e.g. teacher "t1" matches "t1_sub" but not "t1". userId
     * must be non-null here, since equals is called on it.
     */
    private boolean isTeacherDesk(String userId) {
        if (mTeacherIdList == null || mTeacherIdList.size() <= 0) {
            return false;
        }

        for (int i = 0; i < mTeacherIdList.size(); i++) {
            if (userId.equals(mTeacherIdList.get(i) + "_sub")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the member at this position to its tile, then refreshes it; bindVideoMember runs first
     * so the tile is attached before video starts.
     */
    public void notifyAddData(int position) {
        MemberEntity memberEntity = mMemberEntityList.get(position);
        CourseMemberView memberView = null;
        // Order matters: the self check comes first, so a local user who is also a teacher goes to
        // the self tile.
        if (memberEntity.getMeetingVideoView().isSelfView()) {
            memberView = mMemberViewSelf;
        } else if (isTeacher(memberEntity.getUserId())) {
            memberView = mMemberViewTeacher;
        } else if (isTeacherDesk(memberEntity.getUserId())) {
            memberView = mVideoViewTDesk;
        }
        if (memberView != null) {
            memberView.bindVideoMember(memberEntity);
            refreshView(memberEntity, memberView);
        }
    }

    public void refreshView(MemberEntity data, CourseMemberView videoView) {

        if (data.getMeetingVideoView().isSelfView()) {
            refreshSelfVideo(data, videoView);//刷新自己的画面
        } else {
            refreshRemoteVideo(data, videoView);//刷新其他人的画面
        }

        if (videoView.mTvMemberName != null) {
            videoView.mTvMemberName.setText(data.getUserName());
        }

        // The avatar is loaded only for a non-empty URL, with a placeholder shown while it loads;
        // the desk tile is skipped because its avatar view was nulled.
        if (!TextUtils.isEmpty(data.getUserAvatar())) {
            if (videoView.mImgHeader != null) {
                Glide.with(videoView.mImgHeader)
                        .load(data.getUserAvatar())
                        .placeholder(R.drawable.meeting_head)
                        .into(videoView.mImgHeader);
            }
        }
        //判断是否静音
        if (videoView.mImgMicStatus != null) {
            // Mic shows on only when the member is not muted and audio is available; muted with
            // audio available still shows off.
            if (!data.isMuteAudio() && data.isAudioAvailable()) {
                videoView.mImgMicStatus.setImageResource(R.mipmap.ic_live_mic_on);
            } else {
                videoView.mImgMicStatus.setImageResource(R.mipmap.ic_live_mic_off);
            }
        }
    }

    private void refreshSelfVideo(MemberEntity data, CourseMemberView videoView) {
        MeetingVideoView meetingVideoView = data.getMeetingVideoView();

        // The playing flag makes stopCameraPreview run once; later hidden refreshes only toggle
        // visibility.
        if (data.isMuteVideo() || !data.isVideoAvailable()) { //隐藏自己视频画面
            if (meetingVideoView.isPlaying()) {
                meetingVideoView.setPlaying(false);
                mTRTCMeeting.stopCameraPreview();
            }
            // The self tile is updated directly, whichever view was passed in.
            mMemberViewSelf.mVideoLayout.setVisibility(View.GONE);
            mMemberViewSelf.mImgHeader.setVisibility(View.VISIBLE);
        } else {
            // Preview is started on every visible refresh, even when already playing.
            meetingVideoView.setPlaying(true);
            mTRTCMeeting.startCameraPreview(true, meetingVideoView.getLocalPreviewView());
            meetingVideoView.refreshParent();
            mMemberViewSelf.mVideoLayout.setVisibility(View.VISIBLE);
            mMemberViewSelf.mImgHeader.setVisibility(View.GONE);
        }
    }

    private void refreshRemoteVideo(MemberEntity data, CourseMemberView videoView) {
        MeetingVideoView meetingVideoView = data.getMeetingVideoView();
        if (data.isMuteVideo() || !data.isVideoAvailable()) {
            if (meetingVideoView.isPlaying()) {
                meetingVideoView.setPlaying(false);
                // Stops this user's remote stream; the flag again prevents repeated stop calls.
                mTRTCMeeting.stopRemoteView(data.getUserId(), null);
            }
            videoView.mVideoLayout.setVisibility(View.GONE);
            if (videoView.mImgHeader != null) {
                videoView.mImgHeader.setVisibility(View.VISIBLE);
            }
        } else {
            meetingVideoView.setPlaying(true);
            // Remote video is rendered into the member's play view and then reparented by
            // refreshParent before the layout is shown.
            mTRTCMeeting.startRemoteView(data.getUserId(), data.getMeetingVideoView().getPlayVideoView(), null);
            meetingVideoView.refreshParent();
            videoView.mVideoLayout.setVisibility(View.VISIBLE);
            if (videoView.mImgHeader != null) {
                videoView.mImgHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same routing as notifyAddData, but without rebinding, for a member whose tile is already
     * bound.
     */
    public void refresh(int position) {
        MemberEntity memberEntity = mMemberEntityList.get(position);
        CourseMemberView memberView = null;
        if (memberEntity.getMeetingVideoView().isSelfView()) {
            memberView = mMemberViewSelf;
        } else if (isTeacher(memberEntity.getUserId())) {
            memberView = mMemberViewTeacher;
        } else if (isTeacherDesk(memberEntity.getUserId())) {
            memberView = mVideoViewTDesk;
        }
        if (memberView != null) {
            refreshView(memberEntity, memberView);
        }
    }

    @Override
    public void onSingleClick(View v) {
        // Only taps on the desk tile reach the listener; taps on the other tiles are ignored.
        if (v == mVideoViewTDesk) {
            if(onTapDeskListener != null){
                onTapDeskListener.onTapDesk();
            }
        }
    }

    /**
     * Double taps have no effect on any tile.
     */
    @Override
    public void onDoubleClick(View v) {

    }

    public OnTapDeskListener getOnTapDeskListener() {
        return onTapDeskListener;
    }

    public void setOnTapDeskListener(OnTapDeskListener onTapDeskListener) {
        this.onTapDeskListener = onTapDeskListener;
    }

    /**
     * Callback for single taps on the teacher desk tile, registered with setOnTapDeskListener.
     */
    public interface OnTapDeskListener{
        void onTapDesk();
    }
}
