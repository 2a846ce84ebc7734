/*
 * Fragment that inflates the same page layout the image pagers use and caches it. Later
 * onCreateView calls return the same view instead of inflating again.
 */
package com.ixvitra.edu.baselib.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ixvitra.edu.baselib.R;
import com.ixvitra.edu.baselib.base.BaseFragment;

public class ImagePreViewFragment extends BaseFragment {
    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating only when nothing is cached means initViews runs at most once per fragment
        // instance.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.image_detail_viewpager_item, container, false);
            initViews(mContentView);
        }
        return mContentView;
    }

    private void initViews(View view) {

    }


}
