/*
 * Adapter for the downloaded-courses list, with one row per Course. Each bind queries
 * DownloadDBHelper for that course's rpid at status 3 to show the count of finished lessons and
 * their total size, then loads the cover with Glide. A tap opens OfflineCourseItemActivity with
 * the course name and rpid. Unlike the lesson adapter, it owns its list and copies into it in
 * setData.
 */
package com.ixvitra.edu.download;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvitra.edu.R;
import com.ixvitra.edu.ViaxApplication;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.download.common.DownloadDBHelper;
import com.ixvitra.edu.download.common.DownloadInfo;
import com.ixvitra.library.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadedRvAdapter extends RecyclerView.Adapter<DownloadedRvAdapter.ViewHolder> {
    /**
     * Owned by the adapter and never null; setData replaces its contents rather than the
     * reference.
     */
    private List<Course> data = new ArrayList<>();
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_downloaded_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position, data.get(position));

    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
    public static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public ImageView mImgCover;
        public TextView mTvTitle;
        public TextView mTvTotalSize;
        public TextView mTvDownloadedScheduleCount;
        public TextView mBtnScore;
        View itemView;
        public ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            this.itemView = itemView;
            mImgCover = (ImageView)itemView.findViewById(R.id.img_cover);
            mTvDownloadedScheduleCount= (TextView)itemView.findViewById(R.id.tv_downloaded_count);
            mTvTitle = (TextView)itemView.findViewById(R.id.tv_couse_content);
            mTvTotalSize = (TextView)itemView.findViewById(R.id.tv_video_size);
        }

        public void bind(int position, final Course courseItem) {
            // Glide is called only when cover_url is non-empty; otherwise the ImageView is not
            // touched.
            if(!TextUtils.isEmpty(courseItem.cover_url)){
                Glide.with(mImgCover).load(courseItem.cover_url).into(mImgCover);
            }

            mTvTitle.setText(courseItem.name);
            //    当前课程下载完成的课程总数
            List<DownloadInfo> downloadInfos = DownloadDBHelper.getInstance(ViaxApplication.getContext()).find(courseItem.rpid, 3);
            mTvDownloadedScheduleCount.setText(downloadInfos.size()+"节课");
            mTvTotalSize.setText(getCourseSize(downloadInfos));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The course name and rpid are passed under the keys "CourseName" and "rpid".
                    Intent intent = new Intent(itemView.getContext(),OfflineCourseItemActivity.class);
                    intent.putExtra("CourseName",courseItem.name);
                    intent.putExtra("rpid",courseItem.rpid);
                    itemView.getContext().startActivity(intent);
                }
            });
        }
        /**
         * Adds getDownloadSize over records at status 3 with a non-empty save path and formats the
         * sum with FileUtils.formatFileSize. A null or empty list formats 0. For example, finished
         * records of 300 and 200 bytes sum to 500.
         */
        public String getCourseSize(List<DownloadInfo> downloadInfos){
            long size = 0;
            if(downloadInfos!=null){
                for (int i = 0;i<downloadInfos.size();i++){
                    DownloadInfo info = downloadInfos.get(i);
                    String savePath = info.getSavePath();
                    // Records with an empty save path are left out of the size, although the
                    // lesson count above still includes them.
                    if(info.getStatus()==3 && !TextUtils.isEmpty(savePath)){
                        try{
                            size+= info.getDownloadSize();
                        }catch (Exception e){

                        }
                    }

                }

            }
            return FileUtils.formatFileSize(size);
        }
    }

    public List<Course> getData() {
        return data;
    }

    /**
     * Copies into the owned list, so later changes to the caller's list do not reach the rows.
     * Null or an empty list clears the rows, and the adapter is notified in every case.
     */
    public void setData(List<Course> courses) {
        this.data.clear();
        if(courses!=null&&courses.size()>0){
            this.data.addAll(courses);
        }
        this.notifyDataSetChanged();
    }

}
