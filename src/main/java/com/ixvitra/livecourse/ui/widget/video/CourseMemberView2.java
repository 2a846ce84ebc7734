/*
 * Shows one meeting member as a tile with tips text, an avatar, a name, a mic icon and a video
 * container, using the same layout as CourseMemberView but tracking a single member. Binding gives
 * the member's MeetingVideoView this tile's container. A refresh then starts or stops the local
 * camera preview or the member's remote stream through TRTCMeeting, and updates the name, avatar
 * and mic. A refresh does nothing until a member is set. Taps reach the listener as single or
 * double clicks.
 */
package com.ixvitra.livecourse.ui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvitra.livecourse.R;
import com.ixvitra.livecourse.model.TRTCMeeting;
import com.ixvitra.livecourse.ui.MeetingVideoView;
import com.ixvitra.livecourse.ui.MemberEntity;

public class CourseMemberView2 extends RelativeLayout {

    protected MeetingVideoView.Listener mListener;
    protected View mContentView;
    protected TextView mTvTips;
    protected ImageView mImgHeader;
    protected TextView mTvMemberName;
    protected ImageView mImgMicStatus;
    protected FrameLayout mVideoLayout;

    protected GestureDetector mGestureDetector;
    protected TRTCMeeting mTRTCMeeting;

    /**
     * The only member source for this tile. bindVideoGroup and setMemberEntity both set it, but
     * only bindVideoGroup also hands its video view this tile's container.
     */
    protected MemberEntity memberEntity;

    protected int mNormalHeaderRes = R.mipmap.ic_header_teacher_nomal;

    public CourseMemberView2(Context context) {
        super(context);
        setup();
    }

    public CourseMemberView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CourseMemberView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        mContentView = inflate(getContext(), R.layout.view_course_member, this);
        mContentView.setBackgroundResource(R.drawable.shape_teacher_video_bg);
        mTvTips = mContentView.findViewById(R.id.tv_tips);
        mImgHeader = mContentView.findViewById(R.id.img_header);
        mTvMemberName = mContentView.findViewById(R.id.tv_real_name);
        mImgMicStatus = mContentView.findViewById(R.id.img_mic);
        mVideoLayout = mContentView.findViewById(R.id.real_video_container);

        // A confirmed single tap waits out the double-tap window. Claiming onDown keeps the later
        // events of the gesture coming to the detector.
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.onSingleClick(CourseMemberView2.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null) {
                    mListener.onDoubleClick(CourseMemberView2.this);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return mGestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    /**
     * Prepares the member's video view to attach into this tile and empties the container. It does
     * not link the member back to this tile, and video starts only at the next refresh.
     */
    public void bindVideoGroup(MemberEntity memberEntity) {
        this.memberEntity = memberEntity;
        this.memberEntity.getMeetingVideoView().setWaitBindGroup(mVideoLayout);
        mVideoLayout.removeAllViews();
    }

    /**
     * Detaches the member's video view when one is bound. It then clears the member and empties
     * the container in every case, including when nothing was bound.
     */
    public void unBindEntity() {
        if (this.memberEntity != null) {
            MeetingVideoView view = this.memberEntity.getMeetingVideoView();
            view.setWaitBindGroup(mVideoLayout);
            view.detach();
        }
        this.memberEntity = null;
        mVideoLayout.removeAllViews();
    }

    /**
     * When video is unmuted and available, the camera preview starts with its first argument fixed
     * to true instead of a per-member flag. Otherwise a preview that is marked playing is stopped,
     * and the avatar is shown.
     */
    public void refreshSelfVideo() {
        if (this.memberEntity == null) {
            return;
        }
        MeetingVideoView view = this.memberEntity.getMeetingVideoView();
        if (!this.memberEntity.isMuteVideo() && this.memberEntity.isVideoAvailable()) {
            view.setPlaying(true);
            mTRTCMeeting.startCameraPreview(true, view.getLocalPreviewView());
            view.refreshParent();
            mVideoLayout.setVisibility(VISIBLE);
            mImgHeader.setVisibility(GONE);
        } else {
            if (view.isPlaying()) {
                view.setPlaying(false);
                mTRTCMeeting.stopCameraPreview();
            }
            mVideoLayout.setVisibility(GONE);
            mImgHeader.setVisibility(VISIBLE);
        }
    }

    /**
     * Example: a member who is unmuted with video available has their stream rendered into the
     * play view by user id. If the member then mutes, the next refresh stops that stream by the
     * same id, but only if the view is marked playing.
     */
    public void refreshRemoteVideo() {
        if (this.memberEntity == null) {
            return;
        }
        MeetingVideoView view = this.memberEntity.getMeetingVideoView();
        if (!this.memberEntity.isMuteVideo() && this.memberEntity.isVideoAvailable()) {
            view.setPlaying(true);
            mTRTCMeeting.startRemoteView(this.memberEntity.getUserId(),
                    this.memberEntity.getMeetingVideoView().getPlayVideoView(), null);
            view.refreshParent();
            mVideoLayout.setVisibility(VISIBLE);
            if (mImgHeader != null) {
                mImgHeader.setVisibility(GONE);
            }
        } else {
            if (view.isPlaying()) {
                view.setPlaying(false);
                mTRTCMeeting.stopRemoteView(this.memberEntity.getUserId(), null);
            }
            mVideoLayout.setVisibility(GONE);
            if (mImgHeader != null) {
                mImgHeader.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Returns at once when no member is set, because there is no fallback source. Video state is
     * refreshed before the name, avatar and mic are updated.
     */
    public void refreshView() {
        MemberEntity memberEntity = this.memberEntity;
        if (memberEntity == null) {
            return;
        }
        if (memberEntity.getMeetingVideoView().isSelfView()) {
            refreshSelfVideo();
        } else {
            refreshRemoteVideo();
        }
        if (mTvMemberName != null) {
            mTvMemberName.setText(memberEntity.getUserName());
        }
        // The avatar is reloaded on every refresh, even while video hides the image.
        Glide.with(mImgHeader).load(memberEntity.getUserAvatar()).placeholder(mNormalHeaderRes).into(mImgHeader);
        //麦克风状态刷新
        if (mImgMicStatus != null) {
            // Muted or unavailable audio shows mic-off. Only unmuted and available audio shows
            // mic-on.
            if (memberEntity.isMuteAudio() || !memberEntity.isAudioAvailable()) {
                mImgMicStatus.setImageResource(R.mipmap.ic_live_mic_off);
            } else {
                mImgMicStatus.setImageResource(R.mipmap.ic_live_mic_on);
            }
        }
    }

    public MemberEntity getMemberEntity() {
        return memberEntity;
    }

    public MeetingVideoView.Listener getListener() {
        return mListener;
    }

    public void setListener(MeetingVideoView.Listener mListener) {
        this.mListener = mListener;
    }

    /**
     * Changes the member that refreshes use, without the container hand-off and clearing that
     * bindVideoGroup performs.
     */
    public void setMemberEntity(MemberEntity memberEntity) {
        this.memberEntity = memberEntity;
    }

    public TRTCMeeting getmTRTCMeeting() {
        return mTRTCMeeting;
    }

    public void setmTRTCMeeting(TRTCMeeting mTRTCMeeting) {
        this.mTRTCMeeting = mTRTCMeeting;
    }

    public int getNormalHeaderRes() {
        return mNormalHeaderRes;
    }

    /**
     * Updates the avatar image right away. refreshView then uses the new value as the Glide
     * placeholder.
     */
    public void setNormalHeaderRes(int normalHeaderRes) {
        mNormalHeaderRes = normalHeaderRes;
        if (mImgHeader != null) {
            mImgHeader.setImageResource(mNormalHeaderRes);
        }
    }

    public void setTipsText(String text) {
        mTvTips.setText(text);
    }

}
