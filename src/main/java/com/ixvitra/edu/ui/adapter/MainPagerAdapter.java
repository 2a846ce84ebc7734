/*
 * Supplies a fragment pager with three pages, each a new MainCourserFragment.
 */
package com.ixvitra.edu.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixvitra.edu.ui.fragment.MainCourserFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public MainPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position is not passed to the fragment, so all three pages start out alike.
        return new MainCourserFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }
}
