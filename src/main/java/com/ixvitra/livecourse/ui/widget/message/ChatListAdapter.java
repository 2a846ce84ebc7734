/*
 * Shows a list of chat messages in a RecyclerView, each row with the sender's avatar and name plus
 * either a text bubble or an image. setChatList swaps in the backing list and asks for a full
 * rebind. The payload-aware onBindViewHolder then either fully binds a row through ViewHolder.bind
 * or, when REFRESH_TYPE_UPLOAD_STATUS arrives as a payload, only redraws the upload progress and
 * retry button through ViewHolder.update. Image taps and retry taps are forwarded to the two
 * listeners, which are read when the tap happens, so they can be set before or after binding.
 */
package com.ixvitra.livecourse.ui.widget.message;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvitra.edu.baselib.image.CoverProgressImageView;
import com.ixvitra.edu.baselib.image.ImageEntity;
import com.ixvitra.edu.baselib.image.ImageShowEntity;
import com.ixvitra.library.common.OnItemClickListener;
import com.ixvitra.library.util.Utils;
import com.ixvitra.livecourse.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {
    /**
     * Payload to send through notifyItemChanged(position, REFRESH_TYPE_UPLOAD_STATUS) when only
     * an image's upload progress or status changed.
     */
    public static final int REFRESH_TYPE_UPLOAD_STATUS = 0;
    /**
     * Holds the caller's list by reference, so later changes to it must be followed by a notify
     * call on this adapter.
     */
    private List<TCChatEntity> list;
    private static final String TAG = "ChatListAdapter";
    private Context context;

    public ChatListAdapter(Context context) {
        this.context = context;
    }
    /**
     * Passing null is allowed and shows an empty list, since getItemCount treats null as zero
     * items.
     */
    public void setChatList(List<TCChatEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_item_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Left empty on purpose: all binding happens in the payload overload, whose super call
     * dispatches here and so does nothing.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        Log.d(TAG, "onBindViewHolder: position:" + position + " payloads:" + payloads.size());

        // The list cannot be null here, because getItemCount returned zero for a null list and no
        // position would be bound.
        final TCChatEntity entity = list.get(position);
        // An empty payload list means a full bind, as on first display or after
        // notifyItemChanged(position) with no payload.
        if (payloads.isEmpty()) {
            holder.bind(entity, entity.isSelf());

            // 4: 图片类型
            if (entity.getType() == 4) {
                // Both listeners capture the entity of this bind, so every full bind replaces them
                // with closures over the current row's message.
                holder.mContentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(entity);
                        }
                    }
                });

                holder.mBtnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onChatReSendListener != null) {
                            onChatReSendListener.reSendChat(entity);
                        }
                    }
                });
            }

            // Only the last row gets 102dp of bottom space. Every other row is reset to 0 because
            // holders are recycled: with 5 messages, position 4 gets the padding, and if that
            // holder is later reused at position 2 the else branch clears it.
            if (position == list.size() - 1) {
                holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), Utils.dp2px(102));
            } else {
                holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), 0);
            }
        } else {
            // A partial bind leaves the padding and click listeners from the last full bind
            // untouched.
            holder.update(entity, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View itemView;

        private CircleImageView mHeadImg;
        private TextView mUserNameTv;
        private CoverProgressImageView mContentImage;
        private TextView mContentTv;
        private ImageView mBtnRetry;

        public ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            this.itemView = itemView;
            mHeadImg = itemView.findViewById(R.id.img_sender_head);
            mUserNameTv = itemView.findViewById(R.id.tv_sender_name);
            mContentTv = itemView.findViewById(R.id.tv_text_content);
            mContentImage = itemView.findViewById(R.id.tv_image_content);
            mBtnRetry = itemView.findViewById(R.id.btn_retry);
        }

        /**
         * Types 0 and 4 set the visibility of the content views. Any other type only sets the
         * avatar, name and bubble style.
         */
        public void bind(TCChatEntity entity, boolean isSelf) {

            Glide.with(mHeadImg).load(entity.getUserAvatar())
                    .placeholder(R.mipmap.ic_header_student_normal)
                    .into(mHeadImg);
            mUserNameTv.setText(entity.getSenderName());

            if (isSelf) {
                mContentTv.setBackgroundResource(R.drawable.shape_chat_item_bg2);
                mContentTv.setTextColor(Color.WHITE);
            } else {
                mContentTv.setBackgroundResource(R.drawable.shape_chat_item_bg);
                mContentTv.setTextColor(Color.parseColor("#777777"));
            }

            // Text rows hide the image and retry button, which a recycled image row may have left
            // visible.
            if (entity.getType() == 0) {//文本类型
                mContentImage.setVisibility(View.GONE);
                mBtnRetry.setVisibility(View.GONE);
                mContentTv.setVisibility(View.VISIBLE);
                mContentTv.setText(entity.getContent());
            } else if (entity.getType() == 4) {//图片类型
                mContentImage.setVisibility(View.VISIBLE);
                mContentTv.setVisibility(View.GONE);
                // A recycled holder may still show another message's upload progress or retry.
                mContentImage.setShowProgress(false);
                mBtnRetry.setVisibility(View.GONE);
                //优先加载小图，没有小图时加载本地图。
                ImageShowEntity imageShowEntity = entity.getImageShowEntity();
                // Assumes every type 4 message has an image entity. For example, with no small
                // image and a local one, the local image's URL is loaded, and with neither,
                // nothing is loaded.
                ImageEntity smallImageEntity = imageShowEntity.getSmallImage();
                if (smallImageEntity == null) {
                    smallImageEntity = imageShowEntity.getLocalImage();
                }
                if (smallImageEntity != null) {
                    Glide.with(mContentImage)
                            .load(smallImageEntity.getUrl())
                            .into(mContentImage);
                }
                refreshProgressView(entity);
            }
        }

        /**
         * Acts only on the sender's own images. For images from others, the progress and retry
         * button stay as bind left them, both hidden. A status outside the three handled values
         * changes nothing.
         */
        private void refreshProgressView(TCChatEntity entity) {
            if (entity.isSelf && entity.getImageShowEntity() != null) {
                ImageShowEntity imageShowEntity = entity.getImageShowEntity();
                int status = imageShowEntity.getUploadStatus();

                // 0: 上传中, 1: 上传成功, 2: 上传失败
                if (status == ImageShowEntity.UPLOAD_STATUS_UPLOADING) {
                    mContentImage.setShowProgress(true);
                    mContentImage.setProgress(imageShowEntity.getLocalUploadProgress());
                    mBtnRetry.setVisibility(View.GONE);
                } else if (status == ImageShowEntity.UPLOAD_STATUS_SUCCESS) {
                    mContentImage.setShowProgress(false);
                    mBtnRetry.setVisibility(View.GONE);
                } else if (status == ImageShowEntity.UPLOAD_STATUS_FAIL) {
                    mContentImage.setShowProgress(false);
                    mBtnRetry.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * RecyclerView can merge several notifyItemChanged payloads into one list, so the same
         * type may appear more than once. Each occurrence redraws from the entity's current state,
         * so repeats give the same result.
         */
        public void update(TCChatEntity entity, List<Object> payloads) {
            for (int i = 0; i < payloads.size(); i++) {
                // Every payload must be an Integer, or this cast throws. Only
                // REFRESH_TYPE_UPLOAD_STATUS is acted on, and other values are skipped.
                int refreshType = (int)payloads.get(i);
                if (refreshType == REFRESH_TYPE_UPLOAD_STATUS) {
                    if (entity.isSelf && entity.getImageShowEntity() != null) {
                        refreshProgressView(entity);
                    }
                }
            }
        }
    }

    public OnItemClickListener<TCChatEntity> getOnItemClickListener() {
        return onItemClickListener;
    }
    public void setOnItemClickListener(OnItemClickListener<TCChatEntity> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * Read at tap time, so a listener set after rows are bound still receives image clicks.
     */
    OnItemClickListener<TCChatEntity> onItemClickListener;

    public onChatReSendListener getOnChatReSendListener() {
        return onChatReSendListener;
    }

    public void setOnChatReSendListener(onChatReSendListener onChatReSendListener) {
        this.onChatReSendListener = onChatReSendListener;
    }

    public onChatReSendListener onChatReSendListener;

    /**
     * Called from the retry button, which refreshProgressView shows only for the sender's own
     * images whose upload failed. The message entity is passed so the caller can resend it.
     */
    public interface onChatReSendListener {
        void reSendChat(TCChatEntity chatEntity);
    }
}
