/*
 * Shows a list of courses as cards in a RecyclerView. setData copies the given courses into the
 * adapter's own list and redraws every row. ViewHolder.bind fills the cover, teachers, title, type
 * badge, zoom flag and progress from one Course. Taps are reported, with the row position and
 * course, to the adapter's own OnItemClickListener.
 */
package com.ixvitra.edu.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvitra.edu.R;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.ui.widget.LabelView;
import com.ixvitra.edu.ui.widget.OverlapCircleImageGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveCourseAdapter extends RecyclerView.Adapter<LiveCourseAdapter.ViewHolder> {
    private List<Course> mData = new ArrayList<>();
    OnItemClickListener mOnItemClickListener;

    /**
     * Clears and then copies, so later changes to the caller's list do not reach the adapter. A
     * null argument simply empties it.
     */
    public void setData(List<Course> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's internal list, not the one passed to setData.
     */
    public List<Course> getData() {
        return this.mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_course, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Course data = mData.get(position);
        holder.bind(data);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // position is the value captured when this row was last bound.
                    mOnItemClickListener.onItemClick(position, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        public ImageView mImgCover;
        public TextView mTvCourseType, mTvProgress, mTvTitle, mTvZoomFlag, tvTeacherNames;
        public LabelView mLabelView;
        public OverlapCircleImageGroup mTeacherHeaders;

        public View mBottomLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            this.itemView = itemView;
            mImgCover = itemView.findViewById(R.id.img_course_cover);
            mTvCourseType = itemView.findViewById(R.id.tv_course_type);
            mTvProgress = itemView.findViewById(R.id.tv_course_progress);
            mTvTitle = itemView.findViewById(R.id.tv_course_title);
            mTvZoomFlag = itemView.findViewById(R.id.tv_zoom_flag);
            tvTeacherNames = itemView.findViewById(R.id.tv_teacher_names);

            mLabelView = itemView.findViewById(R.id.labelView);
            mTeacherHeaders = itemView.findViewById(R.id.img_header_groups);

            mBottomLine = itemView.findViewById(R.id.bottomline);
        }

        public void bind(Course course) {
            // Clearing the cover when there is no URL keeps a recycled holder from showing the
            // previous course's image or finishing its pending load.
            if (!TextUtils.isEmpty(course.cover_url)) {
                Glide.with(mImgCover).load(course.cover_url).into(mImgCover);
            } else {
                Glide.with(mImgCover).clear(mImgCover);
            }

            if (course.tutorList != null && course.tutorList.size() > 0) {
                // With more than one tutor, the first short name is shown with "等教师" appended.
                // Exactly one tutor shows just that name. No tutors clears both the text and the
                // avatar group.
                if (course.tutorList.size() > 1) {
                    tvTeacherNames.setText(course.tutorList.get(0).short_name + "等教师");
                } else {
                    tvTeacherNames.setText(course.tutorList.get(0).short_name);
                }

                mTeacherHeaders.setData(course.tutorList);
            } else {
                tvTeacherNames.setText("");
                mTeacherHeaders.setData(new ArrayList<>());
            }

            mTvTitle.setText(course.name);

            if (!TextUtils.isEmpty(course.course_type)) {
                mTvCourseType.setVisibility(View.VISIBLE);
                mTvCourseType.setText(course.course_type);
            } else {
                mTvCourseType.setVisibility(View.GONE);
            }

            // Each of the course_type_code values 7101 to 7105 picks a badge background. Any other
            // code sets no background here.
            if (course.course_type_code == 7101) {
                mTvCourseType.setBackgroundResource(R.drawable.shape_radius_conner_bar_gray);
            } else if (course.course_type_code == 7102) {
                mTvCourseType.setBackgroundResource(R.drawable.shape_radius_conner_bar_green);
            } else if (course.course_type_code == 7103) {
                mTvCourseType.setBackgroundResource(R.drawable.shape_radius_conner_bar_purple);
            } else if (course.course_type_code == 7104) {
                mTvCourseType.setBackgroundResource(R.drawable.shape_radius_conner_bar_gray);
            } else if (course.course_type_code == 7105) {
                mTvCourseType.setBackgroundResource(R.drawable.shape_radius_conner_bar_red);
            }

            // is_zoom 0 and 1 give different zoom suffixes, and any other value gives none. A VC
            // course then blanks the suffix below.
            if (course.is_zoom == 0) {
                mTvZoomFlag.setText(" | 仅ZOOM");
            } else if (course.is_zoom == 1) {
                mTvZoomFlag.setText(" | 含ZOOM");
            } else {
                mTvZoomFlag.setText("");
            }

            // VC courses show feature labels and a lesson count; other courses show minutes.
            // Example: feature "a;b" gives labels [a, b], and pnum 3 with p_count 10 shows
            // "3/10课时".
            if (course.is_vc == 1) {//vc课程
                mTvZoomFlag.setText("");

                if (!TextUtils.isEmpty(course.feature)) {
                    mLabelView.setVisibility(View.VISIBLE);
                    List<String> list = Arrays.asList(course.feature.split(";"));
                    mLabelView.setLabels(list);
                } else {
                    mLabelView.setVisibility(View.GONE);
                }

                mTvProgress.setText(course.pnum + "/" + course.p_count + "课时");

            } else {
                mLabelView.setVisibility(View.GONE);
                // For non-VC courses, progress is class_hourse over total_hours followed by "分钟".
                mTvProgress.setText(course.class_hourse + "/" + course.total_hours + "分钟");
            }

        }
    }

    /**
     * Receives the bound position and the course of a tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, Course course);
    }
}
