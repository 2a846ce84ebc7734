/*
 * Wraps one TXCloudVideoView that fills this frame and is used both for oneself's local preview
 * and for playing a remote member's video. The view is moved between containers: a tile records
 * its container with setWaitBindGroup, setNeedAttach says whether the video should be shown, and
 * refreshParent re-parents the view only when both are set and it sits elsewhere.
 * addViewToViewGroup always detaches first, because an Android view may have only one parent.
 * Playing state is a flag, and setPlaying also hides the render view while nothing plays.
 */
package com.ixvitra.livecourse.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * One member's video: a render view that moves between the tiles. A tile names the group it should
 * sit in (setWaitBindGroup); refreshParent puts it there while it needs to be shown.
 */
public class MeetingVideoView extends FrameLayout {
    private final TXCloudVideoView mVideoView;
    /**
     * The container this view should end up in; it is held only, and refreshParent uses it.
     */
    private ViewGroup mWaitBindGroup;
    private String mMeetingUserId;
    private boolean mSelfView;
    private boolean mNeedAttach;
    private boolean mPlaying;

    public interface Listener {
        void onDoubleClick(View view);

        void onSingleClick(View view);
    }

    public MeetingVideoView(Context context) {
        super(context);
        mVideoView = new TXCloudVideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isSelfView() {
        return mSelfView;
    }

    public void setSelfView(boolean selfView) {
        mSelfView = selfView;
    }

    public String getMeetingUserId() {
        return mMeetingUserId;
    }

    public void setMeetingUserId(String meetingUserId) {
        mMeetingUserId = meetingUserId;
    }

    /** Whether the view should sit in its group (the member's video is on). */
    public void setNeedAttach(boolean needAttach) {
        mNeedAttach = needAttach;
    }

    public void setWaitBindGroup(ViewGroup group) {
        mWaitBindGroup = group;
    }

    public ViewParent getViewParent() {
        return getParent();
    }

    public void refreshParent() {
        // The view moves only when all three hold. When it already sits in the wait group nothing
        // happens, so repeated calls are cheap.
        if (mNeedAttach && mWaitBindGroup != null && getParent() != mWaitBindGroup) {
            addViewToViewGroup(mWaitBindGroup);
        }
    }

    public void detach() {
        // With no parent, or a parent that is not a ViewGroup, nothing is removed.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    public void addViewToViewGroup(ViewGroup group) {
        detach();
        group.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Both getters return the same render view, named for the local-preview case and the
     * remote-play case.
     */
    public TXCloudVideoView getLocalPreviewView() {
        return mVideoView;
    }

    public TXCloudVideoView getPlayVideoView() {
        return mVideoView;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
        mVideoView.setVisibility(playing ? VISIBLE : GONE);
    }

    /**
     * Only the flag changes, and the render view keeps its visibility; setPlaying sets both.
     */
    public void setPlayingWithoutSetVisible(boolean playing) {
        mPlaying = playing;
    }
}
