/*
 * Turns a list of course lessons into schedule rows for a RecyclerView. setData gives each
 * CourseItem one normal row (view type 0). An item with status "1" or "3" and a non-zero live type
 * also gets a live row (view type 1), and all live rows are placed ahead of the normal ones. The
 * view type chosen there decides both the layout inflated in onCreateViewHolder and the bind path
 * in ViewHolder.bind. Tapping a row passes its CourseItem to the listener set through
 * setOnItemClickListener or the public mListener field.
 */
package com.ixvitra.edu.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.bean.CourseItem;
import com.ixvitra.edu.ui.activity.H5MainActivity;
import com.ixvitra.library.common.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseDetailItemRvAdapter extends RecyclerView.Adapter<CourseDetailItemRvAdapter.ViewHolder> {
    static final String TAG = "CourseDetailItemRvAdapter";
    /**
     * The list last passed to setData, held by reference and returned by getData. It is not the
     * row list, because a live item appears twice in mViewData.
     */
    private List<CourseItem> data = new ArrayList<>();
    /**
     * The rows actually shown. Its size is getItemCount, and each entry carries its view type and
     * the item's index in data.
     */
    private List<CourseDetailItemData> mViewData = new ArrayList<>();
    public OnItemClickListener<CourseItem> mListener;

    @Override
    public int getItemViewType(int position) {
        // With no rows, this falls back to RecyclerView's default type 0, which matches the
        // normal-layout check in onCreateViewHolder.
        if (mViewData == null || mViewData.size() == 0) {
            return super.getItemViewType(position);
        }

        return mViewData.get(position).viewType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Type 0 gets the schedule layout. Any other type, which from setData means 1, gets the
        // live layout.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.recycler_coursedetail_schedule_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.recycler_coursedetail_schedule_item_live, parent, false);
        }
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CourseDetailItemData courseDetailItemData = mViewData.get(position);
        holder.bind(position, courseDetailItemData);
        // The listener is set again on every bind because holders are recycled. It reads mListener
        // only at tap time, so a listener set after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(courseDetailItemData.courseItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mViewData.size();
    }

    public List<CourseItem> getData() {
        return this.data;
    }

    /**
     * Rebuilds mViewData from scratch and then refreshes every row. Example: three items where
     * only index 1 has status "1" and live type 2 give rows [live(1), normal(0), normal(1),
     * normal(2)]. getItemCount is then 4, and the live row shows "Lesson 2". A null or empty list
     * leaves no rows.
     */
    public void setData(List<CourseItem> data) {
        this.data = data;
        if (data != null && data.size() > 0) {
            List<CourseDetailItemData> normalData = new ArrayList<>();
            List<CourseDetailItemData> liveData = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                CourseItem item = data.get(i);

                // Only status "1" or "3" can produce a live row, and every item still gets its
                // normal row just below.
                if ("1".equals(item.status) || "3".equals(item.status)) {
                    if (item.getLive_type() != 0) {
                        liveData.add(new CourseDetailItemData(item, i, 1));
                    }
                }

                normalData.add(new CourseDetailItemData(item, i, 0));
            }

            if (liveData.size() > 0) {
                // Inserting the whole live list at index 0 keeps live rows in source order, ahead
                // of all normal rows.
                normalData.addAll(0, liveData);
            }

            mViewData = normalData;
        } else {
            mViewData = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<CourseItem> listener) {
        this.mListener = listener;
    }

    /**
     * Looks up the same set of view ids whichever layout was inflated, then binds according to the
     * row's view type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvIndex, mTvTitle, mTvTutorAndScheduleStatus, mTvTime;
        public ImageView mImgZoomFlag;
        public TextView mBtnScore, mBtnEnterRoom;

        private View mItemView;
        private int mViewType;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            mViewType = viewType;
            mItemView = itemView;
            initView(itemView);
        }

        private void initView(View itemView) {
            mTvIndex = itemView.findViewById(R.id.tv_index);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mTvTitle = itemView.findViewById(R.id.tv_couse_content);
            mTvTutorAndScheduleStatus = itemView.findViewById(R.id.tv_tutor_and_status);
            mImgZoomFlag = itemView.findViewById(R.id.img_zoom_flag);
            mBtnScore = itemView.findViewById(R.id.bt_scroe);
            mBtnEnterRoom = itemView.findViewById(R.id.btn_enter_room);
        }

        private void bindLiveView(CourseDetailItemData data) {
            CourseItem courseItem = data.courseItem;
            // The lesson number is the item's index in the source list plus one, so a live row and
            // its normal row show the same number.
            mTvIndex.setText("Lesson " + (data.position + 1) + " 丨");
            mTvTime.setText(courseItem.getClassTimeText());
            mTvTitle.setText(courseItem.title);
            mTvTutorAndScheduleStatus.setText("导师：" + courseItem.tutor_names + "丨" + courseItem.getStatusName());
        }

        private void processFlag(CourseItem item) {
            if (item.status.equals("0")) {
                mTvTitle.setTextColor(Color.parseColor("#B6B6B6"));
                mTvTutorAndScheduleStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, mTvTitle.getContext().getResources().getDrawable(R.mipmap.ic_course_detail_unstart), null);
            } else if (item.status.equals("1")) {
                mTvTitle.setTextColor(Color.parseColor("#777777"));
                mTvTutorAndScheduleStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, mTvTitle.getContext().getResources().getDrawable(R.mipmap.ic_course_detail_doing), null);
            } else if (item.status.equals("2")) {
                if ("2".equals(item.video_status)) {
                    if (!TextUtils.isEmpty(item.play_url)) {
                        mTvTitle.setTextColor(Color.parseColor("#265EDB"));
                        mTvTutorAndScheduleStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, mTvTitle.getContext().getResources().getDrawable(R.mipmap.ic_course_transform_complete), null);
                    } else {
                        mTvTitle.setTextColor(Color.parseColor("#777777"));
                        mTvTutorAndScheduleStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, mTvTitle.getContext().getResources().getDrawable(R.mipmap.ic_course_detail_transcode_fail), null);
                    }
                } else if ("1".equals(item.video_status)) {
                    mTvTitle.setTextColor(Color.parseColor("#777777"));
                    mTvTutorAndScheduleStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, mTvTitle.getContext().getResources().getDrawable(R.mipmap.ic_course_detail_transcoding), null);
                }
            }
        }

        private void bindNormalView(CourseDetailItemData data) {
            CourseItem courseItem = data.courseItem;
            mTvIndex.setText("Lesson " + (data.position + 1) + " 丨");
            // class_time_start is read as epoch milliseconds and formatted as a date in the
            // device's default time zone. That date is placed ahead of the item's class time text.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            mTvTime.setText(format.format(new Date(courseItem.class_time_start)) + " " + courseItem.getClassTimeText());
            mTvTitle.setText(courseItem.title);
            mTvTutorAndScheduleStatus.setText("导师：" + courseItem.tutor_names + "丨" + courseItem.getStatusName());

            // The completed icon and blue title need status "2", video_status "2" and a non-empty
            // play_url. Every other case clears the icon and keeps the layout's title colour,
            // because holders are reused and would otherwise keep a previous row's look.
            mTvTitle.setTextColor(mTvTitle.getResources().getColor(R.color.course_text_main));
            if (courseItem.status.equals("2") && "2".equals(courseItem.video_status)) {
                if (!TextUtils.isEmpty(courseItem.play_url)) {
                    mTvTitle.setTextColor(Color.parseColor("#265EDB"));
                    mTvTutorAndScheduleStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, mTvTitle.getContext().getResources().getDrawable(R.mipmap.ic_course_transform_complete), null);
                } else {
                    mTvTutorAndScheduleStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else {
                mTvTutorAndScheduleStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // The evaluation button shows only when is_eval_temp is "1". If is_evaluate is 1 it
            // uses the gray "已评价" style, otherwise the green "评价" style. Either way, a tap opens
            // evaluate_url in an H5 page.
            if ("1".equals(courseItem.is_eval_temp)) {//需要评价
                mBtnScore.setVisibility(View.VISIBLE);

                if (courseItem.is_evaluate == 1) {
                    mBtnScore.setText("已评价");
                    mBtnScore.setBackgroundResource(R.drawable.shape_course_detail_btn_gray);
                } else {
                    mBtnScore.setText("评价");
                    mBtnScore.setBackgroundResource(R.drawable.shape_course_detail_btn_green);
                }

                mBtnScore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        H5MainActivity.startH5Page(mBtnScore.getContext(), courseItem.evaluate_url, "评价");
                    }
                });
            } else {
                mBtnScore.setVisibility(View.GONE);
                // A hidden button also loses its click handler, so a recycled holder cannot open a
                // previous row's evaluation page.
                mBtnScore.setOnClickListener(null);
            }


            if (courseItem.getLive_type() == 0) {
                itemView.setOnClickListener(null);
            }

            // The zoom flag image is visible only for items whose live type is 0.
            mImgZoomFlag.setVisibility(courseItem.getLive_type() != 0 ? View.GONE : View.VISIBLE);
        }

        /**
         * Dispatches on the row's own viewType. This always matches the layout the holder was
         * created with, since both come from the same row entry.
         */
        public void bind(int pos, CourseDetailItemData data) {
            if (data.viewType == 1) {
                bindLiveView(data);
            } else {
                bindNormalView(data);
            }
        }
    }

    /**
     * Pairs a CourseItem with its index in the list given to setData and its view type (0 normal,
     * 1 live).
     */
    public static class CourseDetailItemData {
        CourseItem courseItem;
        int position;
        int viewType;

        /**
         * Leaves position and viewType at 0, so a row built this way binds as a normal row
         * labelled Lesson 1.
         */
        public CourseDetailItemData(CourseItem courseItem) {
            this.courseItem = courseItem;
        }

        public CourseDetailItemData(CourseItem courseItem, int position, int viewType) {
            this.courseItem = courseItem;
            this.position = position;
            this.viewType = viewType;
        }
    }
}
