/*
 * Renders one CourseItem as a card whose layout, click handling and labels depend on its live type
 * and status. setData stores the item and inflates the chosen layout into this frame, then fills
 * time, title, tutors, course name and status text from the item. Clicks go to onClick, which
 * hands the stored item to the OnItemClickListener set by the owner.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvitra.edu.R;
import com.ixvitra.edu.bean.CourseItem;
import com.ixvitra.library.common.OnItemClickListener;

public class CourseItemCardView  extends FrameLayout implements View.OnClickListener {

    public CourseItemCardView(@NonNull Context context) {
        super(context);
        init();
    }

    public CourseItemCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CourseItemCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

    }

    CourseItem item;
    View mContentView = null;

    public void setData(CourseItem item) {
        this.item = item;
        refreshView();
    }

    public OnItemClickListener<CourseItem> mListener;

    public void setOnItemClickListener(OnItemClickListener<CourseItem> listener) {
        this.mListener = listener;
    }

    private void refreshView() {
        // With live type 1, statuses "0" and "2" use the first card layout, and "1" and "3" use
        // the second one, whose inner content view is also clickable. Any other live type uses the
        // third layout and has its click listener removed.
        if (item.getLive_type() == 1) {
            if (item.status.equals("0"))
                mContentView = LayoutInflater.from(getContext()).inflate(R.layout.widget_course_item_card, this, true);
            else if (item.status.equals("1") || item.status.equals("3")) {
                mContentView = LayoutInflater.from(getContext()).inflate(R.layout.widget_course_item_card2, this, true);
                View liveView = mContentView.findViewById(R.id.view_content);
                liveView.setOnClickListener(this);
            } else if (item.status.equals("2")) {
                mContentView = LayoutInflater.from(getContext()).inflate(R.layout.widget_course_item_card, this, true);
                ImageView bt_play = (ImageView) mContentView.findViewById(R.id.bt_play);
                // The green play icon appears only when the video status is "2" and a play URL
                // exists; otherwise the layout's icon stays.
                if("2".equals(item.video_status)&&!TextUtils.isEmpty(item.play_url))
                    bt_play.setImageResource(R.mipmap.bt_play_green);
            }
            mContentView.setOnClickListener(this);
        }else{
            mContentView =LayoutInflater.from(getContext()).inflate(R.layout.widget_course_item_card3, this, true);
            mContentView.setOnClickListener(null);
        }
        // Inflate with attachToRoot true returns this frame, so these lookups search every
        // inflated child; each layout must contain all five ids.
        TextView tvTime = (TextView) mContentView.findViewById(R.id.tv_course_time_bottom);
        TextView tvCourseTitle = (TextView) mContentView.findViewById(R.id.tv_course_title_bottom);
        TextView tvCourseTeacher = (TextView) mContentView.findViewById(R.id.tv_course_teacher);
        TextView tvCourseContent = (TextView) mContentView.findViewById(R.id.tv_course_content);
        TextView tvStatus = (TextView) mContentView.findViewById(R.id.tv_coruse_status);
        tvTime.setText(item.getClassTimeText());
        tvCourseTitle.setText(item.title);
        tvCourseTeacher.setText("导师：" + item.getTutor_names());
        tvCourseContent.setText(item.course_name);
        tvStatus.setText(item.getStatusName());
        // For live type 0, the status text from getStatusName is overridden when the status is
        // "1".
        if(item.getLive_type()==0&&"1".equals(item.status))
            tvStatus.setText("已经开始");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onClick(View v) {
        // Clicks before setData are ignored; the listener is read at click time, so it may be set
        // after the data.
        if(item==null)return;
        if(mListener!=null)
            mListener.onItemClick(item);
    }


}
