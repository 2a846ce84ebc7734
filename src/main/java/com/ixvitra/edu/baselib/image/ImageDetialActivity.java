/*
 * The start methods pack the tapped image and the whole list into the intent. onCreate unpacks
 * them, fills a ViewPager through ImageShowPagerAdapter and jumps to the page whose id matches the
 * tapped image. The transition name passed to the scene transition is the tapped image's id.
 */
package com.ixvitra.edu.baselib.image;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixvitra.edu.baselib.R;
import com.ixvitra.edu.baselib.base.BaseActivity;

import java.util.ArrayList;

/**
 * Full-screen, zoomable images, paged through the whole list, opened at the tapped one.
 */
public class ImageDetialActivity extends BaseActivity {

    private static final String EXTRA_CURRENT = "current";
    private static final String EXTRA_LIST = "list";

    public static void start(Context context, ImageShowEntity current, ArrayList<ImageShowEntity> list) {
        start(context, current, list, null);
    }

    /**
     * @param sharedView the tapped thumbnail; with an Activity it grows into the page (same transition name)
     */
    public static void start(Context context, ImageShowEntity current, ArrayList<ImageShowEntity> list, View sharedView) {
        Intent intent = new Intent(context, ImageDetialActivity.class);
        intent.putExtra(EXTRA_CURRENT, current);
        intent.putParcelableArrayListExtra(EXTRA_LIST, list);
        Bundle options = null;
        // A non-Activity context needs a new task and cannot run a scene transition, so sharedView
        // is ignored there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (sharedView != null) {
            options = ActivityOptions.makeSceneTransitionAnimation((Activity) context, sharedView, current.getId()).toBundle();
        }
        // With null options the activity starts with its usual animation.
        context.startActivity(intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        ImageShowEntity current = getIntent().getParcelableExtra(EXTRA_CURRENT);
        ArrayList<ImageShowEntity> list = getIntent().getParcelableArrayListExtra(EXTRA_LIST);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImageShowPagerAdapter(list));
        // Stops at the first id match; a null current or no match leaves the pager on page 0.
        for (int i = 0; current != null && i < list.size(); i++) {
            if (TextUtils.equals(current.getId(), list.get(i).getId())) {
                // false jumps straight to the page without a scroll animation.
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }
}
