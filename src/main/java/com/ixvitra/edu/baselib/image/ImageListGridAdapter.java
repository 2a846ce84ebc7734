/*
 * Shows a list of ImageShowEntity items as square grid cells. Each cell loads its picture with
 * Glide, and a tap opens ImageDetialActivity with the tapped item and the whole list. The list and
 * the cell size come in through the constructor: onCreateViewHolder sizes each cell once, and
 * onBindViewHolder picks which image to load. The list is held by reference, so later changes to
 * it show only after the caller notifies the adapter.
 */
package com.ixvitra.edu.baselib.image;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvitra.edu.baselib.R;

import java.util.ArrayList;

public class ImageListGridAdapter extends RecyclerView.Adapter<ImageListGridAdapter.ViewHolder> {

    ArrayList<ImageShowEntity> mImageList;

    /**
     * Edge length in pixels, used for both the width and the height of every cell; for example,
     * 240 gives 240x240 cells.
     */
    int itemWidth;

    public ImageListGridAdapter(ArrayList<ImageShowEntity> mImageList, int itemWidth) {
        this.mImageList = mImageList;
        this.itemWidth = itemWidth;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list_grid_item, parent, false);
        // Inflating with the parent and attachToRoot false yields layout params that can be reused
        // here; overriding both sides with the same value makes each cell square whatever the item
        // layout declares.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemWidth;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ImageShowEntity imageShowEntity = mImageList.get(position);
        ImageEntity localImage = imageShowEntity.getLocalImage();
        // The entity id serves as the transition name, the same value ImageShowPagerAdapter sets
        // on its page, so a shared-element transition can pair the grid cell with the full-size
        // page.
        holder.mImageView.setTransitionName(imageShowEntity.getId());
        // The local file is preferred, and the small image is the fallback. If both are null, no
        // load is started and the recycled view is cleared.
        if (localImage == null) {
            localImage = imageShowEntity.getSmallImage();
        }
        if (localImage != null) {
            Glide.with(holder.mImageView).load(localImage.getUrl()).into(holder.mImageView);
        } else {
            Glide.with(holder.mImageView).clear(holder.mImageView);
        }

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list is passed along with the tapped entity, so the receiving screen
                // gets every item rather than only this position.
                ImageDetialActivity.start(holder.mImageView.getContext(), imageShowEntity, mImageList, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells instead of an exception.
        return mImageList == null ? 0 : mImageList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_view);
        }
    }
}
