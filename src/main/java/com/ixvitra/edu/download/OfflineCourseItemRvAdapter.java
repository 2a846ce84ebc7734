/*
 * Backs a RecyclerView list of downloads by pairing each DownloadInfo with a selection flag in a
 * parallel wrapper list. setData rebuilds the wrappers with nothing selected. In normal mode,
 * tapping a row opens its saved file in the player. After setEditAble(true), a tap toggles the
 * row's checkbox instead. Checkbox changes are written back into the wrapper and report the new
 * selected count to the registered listener, while getCheckedItemList and deleteItem read and trim
 * both lists at matching indices.
 */
package com.ixvitra.edu.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.VideoPlayerHelper;
import com.ixvitra.edu.bean.CourseReplay;
import com.ixvitra.edu.download.common.DownloadInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OfflineCourseItemRvAdapter extends RecyclerView.Adapter<OfflineCourseItemRvAdapter.ViewHolder> {
    /**
     * setData builds this list and mViewData in the same order, and deleteItem removes the same
     * index from both, so position i in one matches position i in the other.
     */
    private List<DownloadInfo> data = new ArrayList<>();
    /**
     * One wrapper per download, so the checkbox state survives when row views are recycled and
     * rebound.
     */
    private List<DataWrapper> mViewData = new ArrayList<>();

    /**
     * When true, rows show checkboxes and taps select rows instead of starting playback.
     */
    private boolean mEditAble = false;


    @NonNull
    @Override
    public OfflineCourseItemRvAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_offline_course_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OfflineCourseItemRvAdapter.ViewHolder holder, int position) {
        holder.bind(position, mViewData.get(position));
    }

    @Override
    public int getItemCount() {
        return mViewData == null ? 0 : mViewData.size();
    }

    public List<DownloadInfo> getData() {
        return data;
    }

    public void setData(List<DownloadInfo> data) {
        // The list is stored by reference, so deleteItem later removes entries from the caller's
        // own list too; null leaves the adapter empty, and every wrapper starts unselected, which
        // drops any earlier selection.
        this.data = data;
        this.mViewData.clear();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                mViewData.add(new DataWrapper(data.get(i), false));
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEditAble() {
        return mEditAble;
    }

    public void setEditAble(boolean editAble) {
        // Rebinds only when the mode actually changes, because every row must redraw to show or
        // hide its checkbox.
        if (editAble != mEditAble) {
            this.mEditAble = editAble;
            notifyDataSetChanged();
        }
    }

    private CheckedItemChangeListener onCheckedItemChangeListener;

    public interface CheckedItemChangeListener {
        void onCheckedChange(int checkItemCount);
    }

    public CheckedItemChangeListener getOnCheckedItemChangeListener() {
        return onCheckedItemChangeListener;
    }

    public void setOnCheckedItemChangeListener(CheckedItemChangeListener onCheckedItemChangeListener) {
        this.onCheckedItemChangeListener = onCheckedItemChangeListener;
    }

    public List<DownloadInfo> getCheckedItemList() {
        // Gives null only when no data list is set; otherwise it gives a list of the selected
        // downloads in display order, which may be empty.
        List<DownloadInfo> result = null;
        if (data != null) {
            result = new ArrayList<>();
            for (int i = 0; i < mViewData.size(); i++) {
                if (mViewData.get(i).mSelect) {
                    result.add(mViewData.get(i).mData);
                }
            }
        }
        return result;
    }

    public int getCheckedItemCount() {
        int result = 0;
        if (mViewData != null) {
            for (int i = 0; i < mViewData.size(); i++) {
                if (mViewData.get(i).mSelect) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Sets every wrapper at once and then rebinds all rows so the checkboxes catch up with the
     * flags.
     */
    public void checkedAllItem(boolean isChecked) {
        if (mViewData != null) {
            for (int i = 0; i < mViewData.size(); i++) {
                mViewData.get(i).mSelect = isChecked;
            }
            notifyDataSetChanged();
        }
    }

    public void deleteItem(DownloadInfo info) {
        // Matches on schedule id and stops at the first hit, so nothing changes when no row
        // matches. Example: a match at index 2 removes data[2] and mViewData[2] and animates
        // removal of row 2.
        int position = -1;
        for (int i = 0; i < mViewData.size(); i++) {
            if (info.getScheduleId().equals(mViewData.get(i).mData.getScheduleId())) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            data.remove(position);
            mViewData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Pairs one download with whether its row is currently selected.
     */
    private static class DataWrapper {
        DownloadInfo mData;
        boolean mSelect;

        public DataWrapper(DownloadInfo data, boolean isSelect) {
            this.mData = data;
            this.mSelect = isSelect;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        DataWrapper itemData;
        View itemView;
        public CheckBox mCheckbox;
        public TextView mTvTitle;
        public TextView mTvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View contentView) {
            itemView = contentView;
            mCheckbox = contentView.findViewById(R.id.checkbox);
            // Disabled so the box cannot be tapped directly; in edit mode the row's click handler
            // toggles it through setChecked.
            mCheckbox.setEnabled(false);
            mTvTitle = contentView.findViewById(R.id.tv_couse_content);
            mTvName = contentView.findViewById(R.id.tv_course_name);
        }

        private String getCourseItemTimeStr(DownloadInfo info) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            return "";
        }

        public void bind(int position, DataWrapper data) {
            // Assigned before setChecked because the checkbox listener from this holder's previous
            // bind is still attached and reads this field, so the write it triggers lands on the
            // new item with the value that item already has.
            itemData = data;
            mCheckbox.setVisibility(mEditAble ? View.VISIBLE : View.GONE);
            mCheckbox.setChecked(itemData.mSelect);
            // scheduleIndex is zero-based, so index 0 is shown as "Lesson1".
            mTvTitle.setText("Lesson" + (itemData.mData.getScheduleIndex()+1)+" | "+getCourseItemTimeStr(itemData.mData));
            mTvName.setText(itemData.mData.getName());

            // The click and check listeners are rebuilt on each bind and read itemData when they
            // fire, so they act on whatever item the holder shows at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mEditAble) {
                        // The replay's play_url is set to the stored save path, so the player
                        // receives the local file location rather than the remote url.
                        CourseReplay courseReplay = new CourseReplay();
                        courseReplay.title = itemData.mData.getName();
                        courseReplay.schedule_id = itemData.mData.getScheduleId();
                        courseReplay.play_url = itemData.mData.getSavePath();
                        VideoPlayerHelper.playLiveRecordCourse(itemView.getContext(), courseReplay);
                    } else if (mEditAble) {
                        boolean isChecked = mCheckbox.isChecked();
                        mCheckbox.setChecked(!isChecked);
                    }
                }
            });
            mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Runs on every change, including those made during bind. The count sent to
                    // the listener is recomputed by scanning all wrappers.
                    itemData.mSelect = isChecked;
                    if (OfflineCourseItemRvAdapter.this.onCheckedItemChangeListener != null) {
                        OfflineCourseItemRvAdapter.this.onCheckedItemChangeListener.onCheckedChange(getCheckedItemCount());
                    }
                }
            });
        }
    }
}
