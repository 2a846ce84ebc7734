/*
 * Restyles the shared member tile for a desk slot, with a gray background, the name and mic icon
 * hidden, and an 80dp avatar. The tips text and the avatar swap visibility depending on whether a
 * video member is bound, or on an explicit call. A teacher's avatar can also be loaded straight
 * into the enlarged image.
 */
package com.ixvitra.livecourse.ui.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ixvitra.library.util.Utils;
import com.ixvitra.livecourse.ui.MemberEntity;

public class CourseDeskView extends CourseMemberView {
    public CourseDeskView(Context context) {
        super(context);
        setup();
    }

    public CourseDeskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CourseDeskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Runs after the base constructor has inflated the layout, so the child views already exist.
     * The solid color replaces the drawable background that the base class set.
     */
    private void setup() {
        this.mContentView.setBackgroundColor(Color.parseColor("#434343"));
        this.mTvMemberName.setVisibility(View.GONE);
        this.mImgMicStatus.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = mImgHeader.getLayoutParams();
        layoutParams.width = Utils.dp2px(80.0F);
        layoutParams.height = Utils.dp2px(80.0F);
        mImgHeader.setLayoutParams(layoutParams);
    }

    /**
     * If no video member is bound but member info is set, the base refresh makes the avatar
     * visible again while the tips stay shown.
     */
    @Override
    public void refreshView() {
        if (this.videoMemberEntity == null) {
            mTvTips.setVisibility(VISIBLE);
            mImgHeader.setVisibility(GONE);
        } else {
            mTvTips.setVisibility(GONE);
            mImgHeader.setVisibility(VISIBLE);
        }
        super.refreshView();
    }

    public void showTipsView(boolean showed) {
        if (showed) {
            mTvTips.setVisibility(VISIBLE);
            mImgHeader.setVisibility(GONE);
        } else {
            mTvTips.setVisibility(GONE);
            mImgHeader.setVisibility(VISIBLE);
        }
    }

    /**
     * A null member leaves the current image unchanged.
     */
    public void showTeacherInfo(MemberEntity memberEntity) {
        if (memberEntity == null) {
            return;
        }
        Glide.with(mImgHeader).load(memberEntity.getUserAvatar()).placeholder(mNormalHeaderRes).into(mImgHeader);
    }
}
