/*
 * Shows a vertical, scrollable playlist of SuperPlayerModel entries and highlights the one whose
 * url matches the current selection. The outer view holds the list and the item listener, and its
 * inner adapter reads both directly. setData and setCurSelectUrl replace that state and redraw
 * every row. A row tap records the tapped url as selected, redraws, and then reports the position
 * and model to the listener.
 */
package com.ixvitra.vodlib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.vodlib.R;
import com.ixvitra.vodlib.SuperPlayerModel;

import java.util.List;

public class VodPlayListView extends RelativeLayout {

    /**
     * Left package-private and read by the adapter at bind time, so the caller's list reference is
     * kept as given and never copied.
     */
    List<SuperPlayerModel> mData;
    private Context mContext;
    private VodMoreView.Callback mCallback;
    private RecyclerView mRvPlaylist;
    private PlayListAdapter mPlayListAdapter;
    ItemClickListener mOnItemClicklistener;

    public interface ItemClickListener {
        void onItemClick(int pos, SuperPlayerModel model);
    }

    public VodPlayListView(Context context) {
        super(context);
        init(context);
    }

    public VodPlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VodPlayListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.superplayer_playlist_popup_view, this);
        mRvPlaylist = findViewById(R.id.recycleView_playlist);
        mRvPlaylist.setLayoutManager(new LinearLayoutManager(getContext()));
        mPlayListAdapter = new PlayListAdapter();
        mRvPlaylist.setAdapter(mPlayListAdapter);
    }

    public void setData(List<SuperPlayerModel> data) {
        mData = data;
        // A full refresh is needed because the adapter reads mData directly and is never told
        // which rows changed.
        mPlayListAdapter.notifyDataSetChanged();
    }

    public void setCurSelectUrl(String url){
        mPlayListAdapter.setSelectedUrl(url);
        mPlayListAdapter.notifyDataSetChanged();
    }

    public ItemClickListener getOnItemClickListener() {
        return mOnItemClicklistener;
    }

    public void setOnItemClickListener(ItemClickListener onItemClicklistener) {
        this.mOnItemClicklistener = onItemClicklistener;
    }

    public void setCallback(VodMoreView.Callback callback) {
        mCallback = callback;
    }

    public class PlayListAdapter extends RecyclerView.Adapter<PlayListViewHoder> {
        /**
         * Rows are matched against this value with equals on the url, so the empty default
         * highlights no row unless a model's url is also empty.
         */
        private String mSelectedUrl = "";

        public PlayListAdapter(){

        }

        @Override
        public PlayListViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.superplayer_playlist_item_view, null, false);
            return new PlayListViewHoder(itemView);
        }

        @Override
        public void onBindViewHolder(PlayListViewHoder holder, final int position) {
            final SuperPlayerModel data = mData.get(position);
            holder.bind(data, position, mSelectedUrl);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap with no listener set does nothing at all, not even moving the
                    // highlight.
                    if (mOnItemClicklistener != null){
                        mSelectedUrl = data.url;
                        // The whole list is redrawn so the row that was highlighted before loses
                        // its selected state too.
                        notifyDataSetChanged();
                        mOnItemClicklistener.onItemClick(position, data);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        public void setSelectedUrl(String selectedUrl){
            mSelectedUrl = selectedUrl;
        }
    }


    public class PlayListViewHoder extends RecyclerView.ViewHolder {
        private TextView                        tvPlayName;
        private View mItemView;

        public PlayListViewHoder(View itemView) {
            super(itemView);
            mItemView = itemView;
            tvPlayName = itemView.findViewById(R.id.tv_play_name);
        }

        public void bind(final SuperPlayerModel data, final int position, String selectedUrl) {
            // The selected state only drives the text view's appearance; the click handling lives
            // in the adapter.
            if (selectedUrl.equals(data.url)){
                tvPlayName.setSelected(true);
            }
            else{
                tvPlayName.setSelected(false);
            }

            // Numbers rows from one, so position 0 with title "Intro" is shown as "L 1 Intro".
            tvPlayName.setText("L " + (position + 1) + " " + data.title);
        }
    }
}
