/*
 * Adapter for the lesson rows of the download screen. It keeps the exact list given to setData, so
 * the caller changes it and calls notify. Each ViewHolder stores its DownloadViewData but reads
 * the current DownloadInfo from DownloadManager by schedule id on every refreshView, so a row
 * shows the live status rather than a snapshot. The status code (0 to 3) picks the label, colour,
 * icon and progress bar style, and sizes go through formatVodSizeStr. A tap on a row passes the
 * row's bound position to the registered ItemClickListener.
 */
package com.ixvitra.edu.download;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.bean.CourseItem;
import com.ixvitra.edu.download.common.DownloadInfo;
import com.ixvitra.edu.download.common.DownloadManager;
import com.ixvitra.edu.download.common.DownloadViewData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DownloadCourseRvAdapter extends RecyclerView.Adapter<DownloadCourseRvAdapter.ViewHolder> {
    private static final String TAG = "download2";
    /**
     * Not copied: this is the caller's list object, so changes it makes appear after the next
     * notify.
     */
    private List<DownloadViewData> data;
    private ItemClickListener onItemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_downloading_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position, data.get(position));

    }


    @Override
    public int getItemCount() {
        // Before setData is called the list is null and the adapter reports zero rows.
        return data == null ? 0 : data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox mCheckbox;
        public TextView mTvTitle;
        public TextView mTvName;
        public TextView mTvProgressText;
        public TextView mDownloadStatus;
        public ProgressBar mProgressBarDownloaded;
        public View mBtnClose;
        DownloadViewData itemData;

        /**
         * Set on each bind; refreshView uses it only in its log line.
         */
        int position;
        View itemView;
        public ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            this.itemView = itemView;
            mCheckbox = (CheckBox)itemView.findViewById(R.id.checkbox);
            mTvTitle = (TextView)itemView.findViewById(R.id.tv_couse_content);
            mTvName = (TextView)itemView.findViewById(R.id.tv_course_name);
            mTvProgressText = (TextView)itemView.findViewById(R.id.tv_progress_text);
            mProgressBarDownloaded = (ProgressBar)itemView.findViewById(R.id.progressbar_download);
            mBtnClose = itemView.findViewById(R.id.btn_close);

        }

        public void bind(int position, DownloadViewData item) {

            this.position = position;
            itemData = item;
            refreshView();
            // A fresh listener is attached on every bind and replaces the previous one, so a
            // recycled view reports the position it was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(position);
                }
            });
        }
        /**
         * The two fields are passed to Date(long) as epoch milliseconds and formatted in the
         * default time zone and locale. For example, a start at 14:00 on 5 March and an end at
         * 15:30 give "03月05日 14:00-15:30".
         */
        private String getCourseItemTimeStr(DownloadViewData item ) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            return dateFormat.format(new Date(item.courseData.class_time_start)) + "-" + timeFormat.format(new Date(item.courseData.class_time_end));
        }

        public void refreshView() {
            CourseItem courseItem = itemData.courseData;
            // Looked up again on every refresh instead of being read from itemData. This way
            // progress callbacks that only call refreshView show the latest size and status. The
            // lookup is null when no record exists yet.
            DownloadInfo downloadInfo = DownloadManager.getInstance().queryDownloadInfo(courseItem.getSchedule_id());
            Log.d(TAG, "refreshView: position:" + position + " downloadInfo:" + downloadInfo);
            // Fall back to the course item's index when no download record exists yet
            int scheduleIndex = downloadInfo != null ? downloadInfo.getScheduleIndex() : courseItem.getScheduleIndex();
            // The index is zero-based: scheduleIndex 0 is shown as "Lesson1".
            mTvTitle.setText("Lesson" + (scheduleIndex+1) + " | " + getCourseItemTimeStr(itemData));
            mTvName.setText(courseItem.getTitle());
            // A missing record is drawn the same way as status 0, with the bar hidden.
            if (downloadInfo == null ||downloadInfo.getStatus() == 0){
                //未下载
                mTvProgressText.setText("未下载");
                mTvProgressText.setTextColor(Color.parseColor("#265EDB"));
                mTvProgressText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mProgressBarDownloaded.setVisibility(View.GONE);
            }else if(downloadInfo.getStatus() == 1){
                //正在下载
                mTvProgressText.setText("正在下载："+formatVodSizeStr(downloadInfo.getDownloadSize()));
                mTvProgressText.setTextColor(Color.parseColor("#265EDB"));
                mTvProgressText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mProgressBarDownloaded.setVisibility(View.VISIBLE);
                mProgressBarDownloaded.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.layer_progressbar_download));
                // A max of 100000 gives finer steps than 100. The code treats getProgress as a 0
                // to 1 fraction, so 0.425 becomes 42500.
                mProgressBarDownloaded.setMax(100000);
                mProgressBarDownloaded.setProgress((int) (100000f * downloadInfo.getProgress()));
            }else if(downloadInfo.getStatus() == 2){
                //暂停
                mTvProgressText.setText("暂停："+formatVodSizeStr(downloadInfo.getDownloadSize()));
                mTvProgressText.setTextColor(Color.parseColor("#B6B6B6"));
                mTvProgressText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mProgressBarDownloaded.setVisibility(View.VISIBLE);
                // The paused state uses a second progress drawable and grey text, on the same
                // 100000 scale as the downloading state.
                mProgressBarDownloaded.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.layer_progressbar_download2));
                mProgressBarDownloaded.setMax(100000);
                mProgressBarDownloaded.setProgress((int) (100000f * downloadInfo.getProgress()));

            }else if(downloadInfo.getStatus() == 3){
                //已下载
                mTvProgressText.setText("已下载");
                mTvProgressText.setTextColor(Color.parseColor("#434343"));
                Drawable drawable = itemView.getResources().getDrawable(R.mipmap.ic_duigou_green_small);
                mTvProgressText.setCompoundDrawablesWithIntrinsicBounds(drawable,null, null, null);
                mProgressBarDownloaded.setVisibility(View.GONE);
            }
            // The close button is hidden in every status branch, including a missing record.
            mBtnClose.setVisibility(View.GONE);

        }


    }



    /**
     * Each unit uses integer division, which truncates: 1023 gives "1023B", 1536 gives "1KB" and
     * 1,572,864 gives "1MB". Because bytes is an int, the GB branch can show at most "1GB".
     */
    private String formatVodSizeStr(int bytes) {
        String sizeStr = "";
        if (bytes < 1024){
            sizeStr = bytes + "B";
        }else if(bytes < 1024*1024){
            sizeStr = bytes/1024 + "KB";
        }else if(bytes < 1024*1024*1024){
            sizeStr = bytes/(1024*1024) + "MB";
        }else {
            sizeStr = bytes/(1024*1024*1024) + "GB";
        }

        return sizeStr;
    }

    public List<DownloadViewData> getData() {
        return data;
    }

    public void setData(List<DownloadViewData> data) {
        this.data = data;
    }

    public ItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Implemented by DownloadCourseActivity, which maps the position back into its own list of
     * rows.
     */
    public interface ItemClickListener {
        public void onItemClick(int position);
    }

    public void updateView(DownloadInfo downloadInfo) {

    }
}
