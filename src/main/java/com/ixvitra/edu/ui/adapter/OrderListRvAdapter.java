/*
 * Renders Course records as order cards in a RecyclerView. The adapter holds the course list and a
 * click listener, and onBindViewHolder hands both to ViewHolder.bind. bind fills the views that
 * initView found once per holder, and it sets every field on each call because holders are
 * recycled. Clicks reach the listener set through setOnItemClickListener as the row's layout
 * position, and setList replaces the list reference.
 */
package com.ixvitra.edu.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvitra.edu.R;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.ui.widget.OverlapCircleImageGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderListRvAdapter extends RecyclerView.Adapter<OrderListRvAdapter.ViewHolder> {
    /**
     * Starts as an empty list so getItemCount gives 0 before setList is called; setList may still
     * store null, which getItemCount treats as an empty list.
     */
    private List<Course> list =new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("fbb","onCreateViewHolder getItemCount: ");
        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_oder_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d("fbb","onBindViewHolder getItemCount: ");
        // Passes the adapter's current listener, so a listener set after rows are bound takes
        // effect when each row is next bound.
        holder.bind(list.get(position),onItemClickListener);
    }

    @Override
    public int getItemCount() {
        Log.d("fbb","OrderListRvAdapter getItemCount: ");
        return list == null ? 0 : list.size();
    }


    /**
     * Receives only the position of the tapped row; the caller looks up the Course itself, for
     * example with getList().get(position).
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvOrderNum;
        public TextView mTvOrderStatus;
        public TextView mTvCourseTitle;
        public TextView mTvCourseTime;
        public ImageView mImgCourseCover;
        public OverlapCircleImageGroup mImgHeaders;
        public TextView tvTeacherNames;


        /**
         * Shadows the inherited itemView and is assigned in initView; bind attaches the click
         * listener to this view.
         */
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        /**
         * Runs once per holder from the constructor, so the findViewById lookups are not repeated
         * on every bind.
         */
        private void initView(View itemView) {
            this.itemView=itemView;
            mTvOrderNum =itemView.findViewById(R.id.tv_order_num);
            mTvOrderStatus=itemView.findViewById(R.id.tv_order_status);
            mImgCourseCover= itemView.findViewById(R.id.img_course_cover);
            mTvCourseTitle =itemView.findViewById(R.id.tv_course_title_bottom);
            mTvCourseTime =itemView.findViewById(R.id.tv_course_time_bottom);
            mImgHeaders= itemView.findViewById(R.id.img_header_groups);
            tvTeacherNames=itemView.findViewById(R.id.tv_teacher_names);

        }
        /**
         * Called on every bind, so each view is set again to replace whatever the holder showed
         * for its previous row.
         */
        public void bind(Course item, OnItemClickListener onItemClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read when the tap happens rather than captured at bind
                    // time, so the index matches the row's current place in the layout.
                    onItemClickListener.onItemClick(getLayoutPosition());
                }
            });

            // With no cover URL the image resource is set to 0, which clears the drawable, so a
            // recycled holder does not keep the previous row's cover.
            if (!TextUtils.isEmpty(item.cover_url))
                Glide.with(mImgCourseCover).load(item.cover_url).into(mImgCourseCover);
            else
                mImgCourseCover.setImageResource(0);


            // Picks the status text color from course_type_code; a code other than these five
            // leaves the color the view already had.
            if (item.course_type_code==7101) {
                mTvOrderStatus.setTextColor(Color.parseColor("#B6B6B6"));
            } else if (item.course_type_code==7102){
                mTvOrderStatus.setTextColor(Color.parseColor("#46E193"));

            } else if (item.course_type_code==7103){
                mTvOrderStatus.setTextColor(Color.parseColor("#5D4EEB"));
            } else if (item.course_type_code==7104){
                mTvOrderStatus.setTextColor(Color.parseColor("#B6B6B6"));

            } else if (item.course_type_code==7105){
                mTvOrderStatus.setTextColor(Color.parseColor("#F83723"));
            }
            mTvOrderStatus.setText(item.course_type);

            mTvCourseTitle.setText(item.name);

            // Formats start_time and end_time as epoch-millisecond Dates with the year.month.day
            // pattern and joins them with a hyphen. Every is_vc branch below sets mTvCourseTime
            // again, so the time text that is shown comes from those branches.
            String begin;
            String end;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
            begin = dateFormat.format(new Date(item.start_time)) + "-";
            end = dateFormat.format(new Date(item.end_time));
            mTvCourseTime.setText(begin + end + "\n共" + item.total_hours + "分钟");


            // Two or more tutors show the first tutor's short_name plus a suffix, and exactly one
            // tutor shows the name alone. A null or empty list blanks the names and leaves
            // mImgHeaders as it was.
            if (item.tutorList != null && item.tutorList.size() > 0) {
                if (item.tutorList.size() > 1) {
                    tvTeacherNames.setText(item.tutorList.get(0).short_name + "等教师");
                } else {
                    tvTeacherNames.setText(item.tutorList.get(0).short_name);
                }
                mImgHeaders.setData(item.tutorList);
            } else {
                tvTeacherNames.setText("");
            }
            // Any is_vc other than 1 takes this path, where is_zoom 0 and 1 each append their own
            // suffix to the time text, other values append none, and the status is shown. is_vc 1
            // shows a fixed label and lesson progress as pnum/p_count, and it hides the status.
            if (item.is_vc != 1) {
                if (item.is_zoom == 0) {
                    mTvCourseTime.setText(item.getFormatTimeText() + " 共" + item.total_hours + "分钟" + "/仅ZOOM");
                } else if (item.is_zoom == 1) {
                    mTvCourseTime.setText(item.getFormatTimeText() + " 共" + item.total_hours + "分钟" + "/含ZOOM");
                } else {
                    mTvCourseTime.setText(item.getFormatTimeText() + " 共" + item.total_hours + "分钟");
                }
                mTvOrderNum.setText(item.type);
                mTvOrderStatus.setVisibility(View.VISIBLE);
            } else {//盐值课程
                mTvOrderNum.setText("盐值好课");
                mTvCourseTime.setText("更新至第" + item.pnum + "课时/" + item.p_count + "课时");
                mTvOrderStatus.setVisibility(View.GONE);
            }
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<Course> getList() {
        return list;
    }

    public void setList(List<Course> list) {
        this.list = list;
    }
}
