/*
 * Lists push notification messages, each with a title, content and a formatted time. The adapter
 * shows the caller's list directly, so changes to that list appear once the caller notifies the
 * adapter.
 */
package com.ixvitra.edu.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.push.XGNotification;
import com.ixvitra.library.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class MsgListRvAdapter extends RecyclerView.Adapter<MsgListRvAdapter.ViewHolder> {
    private List<XGNotification> mData;

    /**
     * Keeps the given list reference without copying it. A null list gives zero rows.
     */
    public MsgListRvAdapter(List<XGNotification> data) {
        this.mData = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_push_msg_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        public TextView mTvTitle, mTvContent, mTvTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            this.itemView = itemView;
            mTvTime = itemView.findViewById(R.id.tv_time);

            mTvTitle = itemView.findViewById(R.id.tv_couse_content);
            mTvContent = itemView.findViewById(R.id.tv_content);
        }

        public void bind(XGNotification data) {
            mTvTitle.setText(data.getTitle());
            mTvContent.setText(data.getContent());

            // update_time is parsed as "yyyy-MM-dd HH:mm:ss", and a parsed value is reformatted by
            // Utils.formatMsgDateString. Text that fails to parse is shown exactly as received.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = data.getUpdate_time();
            try {
                time = Utils.formatMsgDateString(format.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mTvTime.setText(time);
        }


    }
}
