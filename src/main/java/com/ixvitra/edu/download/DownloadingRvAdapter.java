/*
 * Feeds the downloading list of a RecyclerView from a list of DownloadInfo, pairing each entry
 * with a selection flag in a parallel DataWrapper list so rows can be ticked for deletion. setData
 * rebuilds the wrappers with nothing selected; deleteItem, checkedAllItem and the per-row checkbox
 * keep the two lists and the flags in step, and getCheckedItemList and getCheckedItemCount read
 * the flags back. ViewHolder.refreshView draws a row from its wrapper, showing the checkbox only
 * in edit mode and the text and progress bar by download status. Row taps go to the item listener
 * outside edit mode and toggle the checkbox inside it, which reports the new checked count.
 */
package com.ixvitra.edu.download;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.download.common.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadingRvAdapter extends RecyclerView.Adapter<DownloadingRvAdapter.ViewHolder> {
    /**
     * Same list object the caller passed to setData, not a copy, so removals here also shrink the
     * caller's list; setData and deleteItem keep index i here matched with wrapper i in mViewData.
     */
    private List<DownloadInfo> data = new ArrayList<>();
    /**
     * One wrapper per entry of data, in the same order; selection flags live only here, so they
     * are lost whenever setData rebuilds the list.
     */
    private List<DataWrapper> mViewData = new ArrayList<>();

    private ItemClickListener onItemClickListener;

    private CheckedItemChangeListener onCheckedItemChangeListener;



    /**
     * Edit mode shows the row checkboxes and turns row taps into check toggles instead of item
     * clicks.
     */
    private boolean mEditAble = false;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface CheckedItemChangeListener {
        void onCheckedChange(int checkedCount);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_downloading_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position, mViewData.get(position));

    }

    @Override
    public int getItemCount() {
        return mViewData == null ? 0 : mViewData.size();
    }

    /**
     * Looks the entry up by schedule id rather than by reference, then removes that same index
     * from both lists so they stay aligned; an id not in the list changes nothing.
     */
    public void deleteItem(DownloadInfo item) {
        int pos = -1;
        for (int i = 0; i < mViewData.size(); i++) {
            if (item.getScheduleId().equals(mViewData.get(i).mData.getScheduleId())) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            data.remove(pos);
            mViewData.remove(pos);
            notifyItemRemoved(pos);
        }


    }

    public List<DownloadInfo> getData() {
        return data;
    }

    /**
     * Keeps the given list by reference and wraps each entry unselected; a null list leaves the
     * adapter empty and makes getCheckedItemList return null.
     */
    public void setData(List<DownloadInfo> data) {
        this.data = data;
        mViewData.clear();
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

    /**
     * Rebinds every row only when the mode actually changes, which is what shows or hides the
     * checkboxes in refreshView.
     */
    public void setEditAble(boolean editAble) {
        if (editAble != mEditAble) {
            mEditAble = editAble;
            notifyDataSetChanged();
        }

    }

    public ItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public CheckedItemChangeListener getOnCheckedItemChangeListener() {
        return onCheckedItemChangeListener;
    }

    public void setOnCheckedItemChangeListener(CheckedItemChangeListener onCheckedItemChangeListener) {
        this.onCheckedItemChangeListener = onCheckedItemChangeListener;
    }

    /**
     * Returns null only when the data list is null, otherwise a new list of the selected entries
     * in row order, which may be empty.
     */
    public List<DownloadInfo> getCheckedItemList() {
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


    /**
     * Counts flags across all wrappers, not just bound rows, so off-screen selections are
     * included; the row checkbox listener reports this total.
     */
    public int getCheckedItemCount() {
        int checkedCount = 0;
        if (mViewData != null) {
            for (int i = 0; i < mViewData.size(); i++) {
                if (mViewData.get(i).mSelect) {
                    checkedCount++;
                }
            }
        }
        return checkedCount;
    }


    /**
     * Sets every flag and then rebinds all rows; refreshView's setChecked fires a bound row's
     * checkbox listener wherever the box state changes, which is how the checked-count callback
     * hears about select-all.
     */
    public void checkedAllItem(boolean checked) {
        if (mViewData != null) {
            for (int i = 0; i < mViewData.size(); i++) {
                mViewData.get(i).mSelect = checked;
            }
            notifyDataSetChanged();
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvTitle;

        public TextView mTvName;

        public CheckBox mCheckbox;

        public ProgressBar mProgressBarDownloaded;

        public TextView mTvProgressText;

        DataWrapper itemData;

        View itemView;

        public ViewHolder(View view) {
            super(view);
            initView(view);
        }


        private void initView(View view) {
            itemView = view;
            mCheckbox = view.findViewById(R.id.checkbox);
            mCheckbox.setClickable(false);  //避免和item点击冲突
            mTvTitle = (TextView) view.findViewById(R.id.tv_couse_content);
            mTvName = (TextView) view.findViewById(R.id.tv_course_name);
            mTvProgressText = (TextView) view.findViewById(R.id.tv_progress_text);
            mProgressBarDownloaded = (ProgressBar) view.findViewById(R.id.progressbar_download);


        }

        /**
         * position is captured as bound. itemData is assigned before refreshView so that the
         * checkbox listener left from this holder's previous binding, which fires if setChecked
         * changes the box, writes to the new wrapper rather than the old one.
         */
        public void bind(final int position, DataWrapper item) {
            itemData = item;
            refreshView();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null && !mEditAble) {
                        onItemClickListener.onItemClick(position);
                    } else if (mEditAble) {
                        // Flipping the box fires the checkbox listener below, which stores the
                        // flag and reports the count.
                        boolean checked = mCheckbox.isChecked();
                        mCheckbox.setChecked(!checked);
                    }
                }
            });

            // Replaced on every bind; it reads the holder's itemData field rather than a captured
            // value, so it updates whichever wrapper is currently bound.
            mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    itemData.mSelect = isChecked;
                    if (onCheckedItemChangeListener != null) {
                        onCheckedItemChangeListener.onCheckedChange(getCheckedItemCount());
                    }
                }
            });

        }

        /**
         * Picks the largest unit not above the size and truncates with integer division: 1536
         * gives 1KB, 5000000 gives 4MB. An int stays under 2GB, so the GB branch can only print
         * 1GB.
         */
        private String formatVodSizeStr(int size) {
            String sizeStr;
            if (size < 1024) {
                sizeStr = size + "B";
            } else if (size < 1024 * 1024) {
                sizeStr = size / 1024 + "KB";
            } else if (size < 1024 * 1024 * 1024) {
                sizeStr = size / (1024 * 1024) + "MB";
            } else {
                sizeStr = size / (1024 * 1024 * 1024) + "GB";
            }

            return sizeStr;
        }


        /**
         * Redraws the bound row from itemData; besides bind, the activity's download callbacks
         * call it to update a visible row in place. A status outside 0 to 3 leaves the status text
         * and bar as an earlier binding set them.
         */
        public void refreshView() {
            mCheckbox.setVisibility(mEditAble ? View.VISIBLE : View.GONE);
            mCheckbox.setChecked(itemData.mSelect);
            // From here on itemData means the DownloadInfo, and this.itemData the wrapper.
            DownloadInfo itemData = this.itemData.mData;
            // Schedule indexes start at 0, so index 0 is shown as Lesson1.
            mTvTitle.setText("Lesson" + (itemData.getScheduleIndex() + 1) + " | " + itemData.getRpName());
            mTvName.setText(itemData.getName());

            // 状态：0 未下载，1 正在下载，2 暂停，3 已下载
            if (this.itemData == null || itemData.getStatus() == 0) {
                mTvProgressText.setText("未下载");
                mTvProgressText.setTextColor(Color.parseColor("#265EDB"));
                mTvProgressText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mProgressBarDownloaded.setVisibility(View.GONE);
            } else if (itemData.getStatus() == 1) {
                mTvProgressText.setText("正在下载：" + formatVodSizeStr(itemData.getDownloadSize()));
                mTvProgressText.setTextColor(Color.parseColor("#265EDB"));
                mTvProgressText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mProgressBarDownloaded.setVisibility(View.VISIBLE);
                mProgressBarDownloaded.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.layer_progressbar_download));
                // Progress is scaled onto a 0 to 100000 range, so a progress of 0.25 sets 25000, a
                // quarter of the bar; the paused branch below uses the same scale.
                mProgressBarDownloaded.setMax(100000);
                mProgressBarDownloaded.setProgress((int) (itemData.getProgress() * 100000.0F));
            } else if (itemData.getStatus() == 2) {
                mTvProgressText.setText("暂停：" + formatVodSizeStr(itemData.getDownloadSize()));
                mTvProgressText.setTextColor(Color.parseColor("#B6B6B6"));
                mTvProgressText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mProgressBarDownloaded.setVisibility(View.VISIBLE);
                mProgressBarDownloaded.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.layer_progressbar_download2));
                mProgressBarDownloaded.setMax(100000);
                mProgressBarDownloaded.setProgress((int) (itemData.getProgress() * 100000.0F));
            } else if (itemData.getStatus() == 3) {
                mTvProgressText.setText("已下载");
                mTvProgressText.setTextColor(Color.parseColor("#434343"));
                mTvProgressText.setCompoundDrawablesWithIntrinsicBounds(itemView.getResources().getDrawable(R.mipmap.ic_duigou_green_small), null, null, null);
                mProgressBarDownloaded.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Pairs an entry with its row's selection flag; setData always creates it with false.
     */
    private static class DataWrapper {
        public DownloadInfo mData;
        public boolean mSelect;

        public DataWrapper(DownloadInfo data, boolean select) {
            this.mData = data;
            this.mSelect = select;
        }
    }
}
