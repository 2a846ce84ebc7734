/*
 * Shows one course participant as a tile holding tips text, an avatar or live video, plus a name
 * label and a mic icon. Video belongs to the member's MeetingVideoView: binding hands it this
 * tile's container, and a refresh then starts or stops the local camera preview or a remote stream
 * through the TRTCMeeting object. That object is called during refreshes, so it needs to be set
 * first. A refresh reads the bound video member first and falls back to the separately stored
 * member info for the name, avatar and mic. Single and double taps are passed to the listener.
 */
package com.ixvitra.livecourse.ui.widget.video;

import android.content.Context;
import android.graphics.Color;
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

public class CourseMemberView extends RelativeLayout {

    public static final int DISPLAY_MODE_TEXT = 0;
    public static final int DISPLAY_MODE_IMG = 1;
    public static final int DISPLAY_MODE_VIDEO = 2;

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
     * The member whose video this tile shows. bindVideoMember sets it, unBindVideoMember clears
     * it, and refreshView prefers it over memberInfo.
     */
    protected MemberEntity videoMemberEntity;
    /**
     * The fallback member that refreshView uses for name, avatar and mic only when no video member
     * is bound. It never starts video.
     */
    protected MemberEntity memberInfo;
    /**
     * Starts at DISPLAY_MODE_TEXT and changes only through setDisplayMode.
     */
    private int displayMode = 0;
    private String text4Display;

    /**
     * The default avatar, used as the Glide placeholder while an avatar loads. Subclasses and
     * setNormalHeaderRes can replace it.
     */
    protected int mNormalHeaderRes = R.mipmap.ic_header_teacher_nomal;

    public CourseMemberView(Context context) {
        super(context);
        setup();
    }

    public CourseMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CourseMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Inflates the member layout into this view and caches its children, which the refresh and
     * mode methods depend on. Each constructor calls this first. Because it is private, a
     * subclass's own setup runs after it and can restyle the views found here.
     */
    private void setup() {
        mContentView = inflate(getContext(), R.layout.view_course_member, this);
        mContentView.setBackgroundResource(R.drawable.shape_teacher_video_bg);
        mTvTips = mContentView.findViewById(R.id.tv_tips);
        mImgHeader = mContentView.findViewById(R.id.img_header);
        mTvMemberName = mContentView.findViewById(R.id.tv_real_name);
        mImgMicStatus = mContentView.findViewById(R.id.img_mic);
        mVideoLayout = mContentView.findViewById(R.id.real_video_container);

        // onSingleTapConfirmed fires only after the detector has ruled out a second tap. A double
        // tap therefore reports onDoubleClick without an onSingleClick before it.
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.onSingleClick(CourseMemberView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null) {
                    mListener.onDoubleClick(CourseMemberView.this);
                }
                return true;
            }

            // Claiming the down event makes the touch listener return true for ACTION_DOWN. The
            // view then keeps receiving the rest of the gesture, which tap detection needs.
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
     * Gives the member's video view this tile's container as the group to attach into, empties the
     * container and links the member back to this tile. Video starts only on the next refresh.
     */
    public void bindVideoMember(MemberEntity memberEntity) {
        this.videoMemberEntity = memberEntity;
        this.videoMemberEntity.getMeetingVideoView().setWaitBindGroup(mVideoLayout);
        mVideoLayout.removeAllViews();
        if (memberEntity != null) {
            memberEntity.setVideoMemberView(this);
        }
    }

    /**
     * Detaches the member's video view from this tile's container and clears the link in both
     * directions. It does nothing when no member is bound.
     */
    public void unBindVideoMember() {
        if (this.videoMemberEntity != null) {
            MeetingVideoView view = this.videoMemberEntity.getMeetingVideoView();
            view.setWaitBindGroup(mVideoLayout);
            view.detach();
            this.videoMemberEntity.setVideoMemberView(null);
            this.videoMemberEntity = null;
        }
    }

    /**
     * Example: isMuteVideo false and isVideoAvailable true starts the preview using the member's
     * front-camera flag. A muted or unavailable video takes the avatar branch instead.
     */
    public void refreshSelfVideo() {
        if (this.videoMemberEntity == null) {
            return;
        }
        MeetingVideoView view = this.videoMemberEntity.getMeetingVideoView();
        if (!this.videoMemberEntity.isMuteVideo() && this.videoMemberEntity.isVideoAvailable()) {
            view.setPlaying(true);
            mTRTCMeeting.startCameraPreview(this.videoMemberEntity.isFrontCamera, view.getLocalPreviewView());
            view.refreshParent();
            mVideoLayout.setVisibility(VISIBLE);
            mImgHeader.setVisibility(GONE);
        } else {
            // Stop is called only when the view is marked playing, so repeated refreshes in the
            // off state issue one stop at most. The flag is cleared so that the next refresh with
            // video on starts the preview again.
            if (view.isPlaying()) {
                view.setPlaying(false);
                mTRTCMeeting.stopCameraPreview();
            }
            mVideoLayout.setVisibility(GONE);
            mImgHeader.setVisibility(VISIBLE);
        }
    }

    /**
     * Follows the same on/off decision as refreshSelfVideo, but for another participant. That
     * user's stream is rendered into the play view, and it is stopped by the same user id.
     */
    public void refreshRemoteVideo() {
        if (this.videoMemberEntity == null) {
            return;
        }
        MeetingVideoView view = this.videoMemberEntity.getMeetingVideoView();
        if (!this.videoMemberEntity.isMuteVideo() && this.videoMemberEntity.isVideoAvailable()) {
            view.setPlaying(true);
            mTRTCMeeting.startRemoteView(this.videoMemberEntity.getUserId(),
                    this.videoMemberEntity.getMeetingVideoView().getPlayVideoView(), null);
            view.refreshParent();
            mVideoLayout.setVisibility(VISIBLE);
            if (mImgHeader != null) {
                mImgHeader.setVisibility(GONE);
            }
        } else {
            if (view.isPlaying()) {
                view.setPlaying(false);
                mTRTCMeeting.stopRemoteView(this.videoMemberEntity.getUserId(), null);
            }
            mVideoLayout.setVisibility(GONE);
            if (mImgHeader != null) {
                mImgHeader.setVisibility(VISIBLE);
            }

        }
    }

    public MemberEntity getVideoMemberEntity() {
        return videoMemberEntity;
    }

    public MeetingVideoView.Listener getListener() {
        return mListener;
    }

    public void setListener(MeetingVideoView.Listener mListener) {
        this.mListener = mListener;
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
     * Applies the new default to the avatar at once. Later refreshes use it as the Glide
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

    public MemberEntity getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberEntity memberInfo) {
        this.memberInfo = memberInfo;
    }

    public String getText4Display() {
        return text4Display;
    }

    public void setText4Display(String text4Display) {
        this.text4Display = text4Display;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Stores any value, but only the three DISPLAY_MODE_ constants change the layout. Text mode
     * shows tips only, image mode shows avatar, name and mic, and video mode shows video, name and
     * mic.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        switch (displayMode) {
            case DISPLAY_MODE_TEXT: {
                // Text mode uses the lighter gray that CourseDeskView also applies. Image and
                // video modes switch to the darker gray.
                mContentView.setBackgroundColor(Color.parseColor("#434343"));
                mTvTips.setVisibility(VISIBLE);
                mImgHeader.setVisibility(GONE);
                mTvMemberName.setVisibility(GONE);
                mImgMicStatus.setVisibility(GONE);
                mVideoLayout.setVisibility(GONE);
            }
            break;
            case DISPLAY_MODE_IMG: {
                mContentView.setBackgroundColor(Color.parseColor("#272727"));
                mTvTips.setVisibility(GONE);
                mImgHeader.setVisibility(VISIBLE);
                mTvMemberName.setVisibility(VISIBLE);
                mImgMicStatus.setVisibility(VISIBLE);
                mVideoLayout.setVisibility(GONE);
            }
            break;
            case DISPLAY_MODE_VIDEO: {
                mContentView.setBackgroundColor(Color.parseColor("#272727"));
                mTvTips.setVisibility(GONE);
                mImgHeader.setVisibility(GONE);
                mTvMemberName.setVisibility(VISIBLE);
                mImgMicStatus.setVisibility(VISIBLE);
                mVideoLayout.setVisibility(VISIBLE);
            }
            break;
        }
    }

    /**
     * Video state is refreshed first, choosing the self or remote path from the member's video
     * view. The name, avatar and mic are updated afterwards. If neither a video member nor member
     * info is set, the method returns without touching any view.
     */
    public void refreshView() {
        if (videoMemberEntity != null) {
            if (videoMemberEntity.getMeetingVideoView().isSelfView()) {
                refreshSelfVideo();
            } else {
                refreshRemoteVideo();
            }
        }
        // Example: no video member is bound but memberInfo is set. The container is hidden, the
        // avatar is shown, and the name, avatar and mic below come from memberInfo.
        MemberEntity memberEntity = videoMemberEntity;
        if (memberEntity == null) {
            memberEntity = memberInfo;
            if (memberEntity != null) {
                mVideoLayout.setVisibility(GONE);
                mImgHeader.setVisibility(VISIBLE);
            }
        }
        if (memberEntity == null) {
            return;
        }
        if (mTvMemberName != null) {
            mTvMemberName.setText(memberEntity.getUserName());
        }
        // The avatar reloads on every refresh, even while video hides the image, so it is ready
        // when video stops.
        Glide.with(mImgHeader).load(memberEntity.getUserAvatar()).placeholder(mNormalHeaderRes).into(mImgHeader);
        //麦克风状态刷新
        if (mImgMicStatus != null) {
            // Example: audio that is not muted but has isAudioAvailable false still shows the
            // mic-off icon. Only unmuted and available audio shows mic-on.
            if (memberEntity.isMuteAudio() || !memberEntity.isAudioAvailable()) {
                mImgMicStatus.setImageResource(R.mipmap.ic_live_mic_off);
            } else {
                mImgMicStatus.setImageResource(R.mipmap.ic_live_mic_on);
            }
        }
    }
}
