/*
 * ViewPager adapter that builds one zoomable page per ImageShowEntity, fitted to the screen, and
 * loads the local image or else the original with Glide. instantiateItem inflates, fills and
 * attaches the page, then returns the view itself as the page key. That is why isViewFromObject
 * compares by identity and destroyItem casts the key back to a View to remove it.
 */
package com.ixvitra.edu.baselib.image;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvitra.edu.baselib.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class ImageShowPagerAdapter extends PagerAdapter {
    ArrayList<ImageShowEntity> mImageList;

    public ImageShowPagerAdapter(ArrayList<ImageShowEntity> mImageList) {
        this.mImageList = mImageList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without a parent and added to the container by hand below;
        // ImagePreViewFragment and ImageShowPagerAdapter2 use the same layout.
        View v = View.inflate(container.getContext(), R.layout.image_detail_viewpager_item, null);

        ImageViewTouch imageView = v.findViewById(R.id.image_view);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        ImageShowEntity imageShowEntity = mImageList.get(position);

        // The entity id becomes the transition name, the same value the grid cell gets, so a
        // shared-element transition can land on this page.
        imageView.setTransitionName(imageShowEntity.getId());

        ImageEntity localImage = imageShowEntity.getLocalImage();
        if (localImage == null) {
            localImage = imageShowEntity.getOriginalImage();
        }

        if (localImage != null) {
            // DiskCacheStrategy.RESOURCE stores the decoded, transformed result on disk rather
            // than the source data. When neither image is set, no load starts and the page stays
            // blank.
            Glide.with(imageView).load(localImage.getUrl()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);
        }

        container.addView(v);
        return v;
    }

    @Override
    public int getCount() {
        return mImageList == null ? 0 : mImageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageViewTouch mImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_view);
            mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        }
    }
}
