/*
 * Shows a horizontally paged list of Course cards with an 11 dp gap between pages, each page built
 * from the widget_course_viewpager layout. setData copies the given courses into the pager's own
 * list and notifies the inner adapter. The adapter rebuilds every page because getItemPosition
 * answers POSITION_NONE. Each page binds a cover image, type tag, names, time, progress, tutors
 * and a zoom flag, and opens the course detail screen when its card is tapped.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ixvitra.edu.R;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.ui.activity.CourseDetailActivity;
import com.ixvitra.library.util.Utils;

import java.util.ArrayList;

public class CourseViewPager extends ViewPager {
    public CourseViewPager(Context context) {
        super(context);
        setup();
    }

    public CourseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        // The adapter must exist before setData is called, which is why both constructors run
        // setup.
        setPageMargin(Utils.dp2px(11));
        mAdapter = new CourseViewPagerAdapter();
        setAdapter(mAdapter);
    }

    /**
     * The pager owns this list: setData clears and refills it, so later changes to the caller's
     * list are not seen.
     */
    ArrayList<Course> mData = new ArrayList<>();
    CourseViewPagerAdapter mAdapter = null;

    public void setData(ArrayList<Course> data) {
        mData.clear();
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    private final class CourseViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page is rebuilt on notifyDataSetChanged, so new data replaces what built pages
            // show.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page is inflated without a parent and added to the container at the end; that
            // same view is the page key checked by isViewFromObject.
            View containerView = LayoutInflater.from(getContext()).inflate(R.layout.widget_course_viewpager, null, false);
            Course data = mData.get(position);
            CardView cardView = (CardView) containerView.findViewById(R.id.cardview_course);
            ImageView imgCover = (ImageView) containerView.findViewById(R.id.img_course_cover);
            TextView tvCourseType = (TextView) containerView.findViewById(R.id.tv_course_type);
            TextView tvCourseContent = (TextView) containerView.findViewById(R.id.tv_couse_content);
            TextView tvCourseName = (TextView) containerView.findViewById(R.id.tv_course_name);
            TextView tvTeacherNames = (TextView) containerView.findViewById(R.id.tv_teacher_names);
            TextView tvTime = (TextView) containerView.findViewById(R.id.tv_course_time_bottom);
            TextView tvCourseProgress = (TextView) containerView.findViewById(R.id.tv_course_progress);
            ImageView imgZoom = (ImageView) containerView.findViewById(R.id.img_zoom_flag);
            OverlapCircleImageGroup teacherGroups = (OverlapCircleImageGroup) containerView.findViewById(R.id.img_header_groups);
            ProgressBar progressCourse = (ProgressBar) containerView.findViewById(R.id.progressbar_course);
            // The bar spans total_hours with class_hourse as progress. For example, 30 of 90 fills
            // a third, and the label below reads 30/90 with the minutes suffix.
            progressCourse.setMax(data.total_hours);
            progressCourse.setProgress(data.class_hourse);
            if (!TextUtils.isEmpty(data.cover_url)) {
                Glide.with(imgCover).load(data.cover_url).into(imgCover);
            }
            // An empty course type hides the tag, but its background still follows the code below.
            if (!TextUtils.isEmpty(data.course_type)) {
                tvCourseType.setVisibility(VISIBLE);
                tvCourseType.setText(data.course_type);
            }else
                tvCourseType.setVisibility(GONE);

            // Codes 7101 to 7105 pick a tag background; any other code keeps the layout's default.
            if (data.course_type_code == 7101) {
                tvCourseType.setBackgroundResource(R.drawable.shape_radius_conner_bar_gray);
            } else if (data.course_type_code == 7102) {
                tvCourseType.setBackgroundResource(R.drawable.shape_radius_conner_bar_green);
            } else if (data.course_type_code == 7103) {
                tvCourseType.setBackgroundResource(R.drawable.shape_radius_conner_bar_purple);
            } else if (data.course_type_code == 7104) {
                tvCourseType.setBackgroundResource(R.drawable.shape_radius_conner_bar_gray);
            } else if (data.course_type_code == 7105) {
                tvCourseType.setBackgroundResource(R.drawable.shape_radius_conner_bar_red);
            }
            tvCourseContent.setText(data.name);
            tvCourseName.setText(data.type);
            tvTime.setText(data.getFormatTimeText());

            tvCourseProgress.setText(data.class_hourse + "/" + data.total_hours + "分钟");
            // More than one tutor shows the first tutor's short name with a suffix. With no
            // tutors, the names are blanked and the avatar group is left untouched.
            if (data.tutorList != null && data.tutorList.size() > 0) {
                if (data.tutorList.size() > 1) {
                    tvTeacherNames.setText(data.tutorList.get(0).short_name + "等教师");
                } else {
                    tvTeacherNames.setText(data.tutorList.get(0).short_name);
                }
                teacherGroups.setData(data.tutorList);
            }else
                tvTeacherNames.setText("");
            // The listener captures this page's Course. The detail screen gets its rpid and the
            // Course object itself as extras, so Course must be Serializable or Parcelable.
            cardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), CourseDetailActivity.class);
                    intent.putExtra("rpid", data.rpid);
                    intent.putExtra("CourseData", data);
                    getContext().startActivity(intent);
                }
            });
            // is_zoom values 0 and 1 pick different flag images; any other value hides the flag.
            if (data.is_zoom == 0) {
                imgZoom.setImageResource(R.mipmap.img_zoom_only);
                imgZoom.setVisibility(View.VISIBLE);
            } else if (data.is_zoom == 1) {
                imgZoom.setImageResource(R.mipmap.img_zoom_include);
                imgZoom.setVisibility(View.VISIBLE);
            } else
                imgZoom.setVisibility(View.GONE);
            container.addView(containerView);
            return containerView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view returned by instantiateItem, keeping the container in step with the
            // pages the pager tracks.
            container.removeView((View) object);
        }
    }
}
