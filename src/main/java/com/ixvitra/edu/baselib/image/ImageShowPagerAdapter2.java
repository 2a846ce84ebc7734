/*
 * RecyclerView adapter that shows each ImageShowEntity as a zoomable page fitted to the screen. It
 * picks the image the same way as ImageShowPagerAdapter: the local image first, then the original.
 */
package com.ixvitra.edu.baselib.image;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvitra.edu.baselib.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class ImageShowPagerAdapter2 extends RecyclerView.Adapter<ImageShowPagerAdapter2.ViewHolder> {

    ArrayList<ImageShowEntity> mImageList;

    public ImageShowPagerAdapter2(ArrayList<ImageShowEntity> mImageList) {
        this.mImageList = mImageList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_detail_viewpager_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // No transition name is set here, unlike in the grid adapter and ImageShowPagerAdapter.
        ImageShowEntity imageShowEntity = mImageList.get(position);
        ImageEntity localImage = imageShowEntity.getLocalImage();
        if (localImage == null) {
            localImage = imageShowEntity.getOriginalImage();
        }

        if (localImage != null) {
            // RESOURCE disk caching stores the transformed result, matching the other pager.
            Glide.with(holder.mImageView).load(localImage.getUrl()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.mImageView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero pages instead of an exception.
        return mImageList == null ? 0 : mImageList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageViewTouch mImageView;

        /**
         * FIT_TO_SCREEN is set once per holder because holders are reused across positions.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_view);
            mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        }
    }
}
