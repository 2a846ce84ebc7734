/*
 * Supplies the courses tab's two pages to a ViewPager. Position 0 is CourserLiveFragment and any
 * other position is CourserRcFragment; the page titles come from TITLES by position.
 */
package com.ixvitra.edu.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixvitra.edu.ui.fragment.CourserLiveFragment;
import com.ixvitra.edu.ui.fragment.CourserRcFragment;

/**
 * The two course pages of the courses tab: live courses ("直播课") and VC courses ("盐值好课").
 */
public class CourseTypePagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"直播课", "盐值好课"};

    public CourseTypePagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter only calls this when it holds no fragment for the position, so
        // returning a new instance on each call is expected.
        return position == 0 ? new CourserLiveFragment() : new CourserRcFragment();
    }

    @Override
    public int getCount() {
        // The page count follows TITLES, so a third title would make getItem return
        // CourserRcFragment for that page too.
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
