/*
 * Draws a two-tab header with a downloaded card and a downloading card. Clicking the card that is
 * not selected raises its elevation to 10dp against 9dp for the other card, swaps the two text
 * colors, records the card's view id and passes that id to the listener. Clicking the card that is
 * already selected does nothing.
 */
package com.ixvitra.edu.download;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvitra.edu.R;
import com.ixvitra.library.util.Utils;

public class OfflineCourseTab extends ConstraintLayout implements View.OnClickListener {


    private CardView mTabDownloaded;
    private TextView mTvDownloaded;

    private CardView mTabDownloading;
    private TextView mTvDownloading;
    View mContentView;

    public OfflineCourseTab(Context context) {
        super(context);
        init();
    }

    public OfflineCourseTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OfflineCourseTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.widget_tab_offline_course, this);

        mTabDownloaded = mContentView.findViewById(R.id.tab_downloaded);
        mTvDownloaded = mContentView.findViewById(R.id.tv_downloaded);
        mTabDownloading = mContentView.findViewById(R.id.tab_downloading);
        mTvDownloading = mContentView.findViewById(R.id.tv_downloading);

        mTabDownloaded.setOnClickListener(this);
        mTabDownloading.setOnClickListener(this);

        // The downloaded tab starts as selected, and this value persists because the field
        // initializer below runs before the constructor body calls init. The starting look of the
        // cards comes from the layout, since nothing is styled here.
        mCurCheckedId = R.id.tab_downloaded;
    }

    /**
     * Holds the view id of the selected card, either R.id.tab_downloaded or R.id.tab_downloading.
     */
    int mCurCheckedId = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_downloaded:
                // This guard keeps repeat clicks on the selected tab from restyling the cards or
                // notifying the listener again.
                if (mCurCheckedId != v.getId()) {
                    mTabDownloaded.setCardElevation(Utils.dp2px(10));
                    mTabDownloading.setCardElevation(Utils.dp2px(9));

                    mTvDownloaded.setTextColor(Color.parseColor("#434343"));
                    mTvDownloading.setTextColor(Color.parseColor("#777777"));

                    mCurCheckedId = v.getId();
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.onCheckedChange(v.getId());
                    }
                }
                break;
            case R.id.tab_downloading:
                if (mCurCheckedId != v.getId()) {
                    mTabDownloaded.setCardElevation(Utils.dp2px(9));
                    mTabDownloading.setCardElevation(Utils.dp2px(10));

                    mTvDownloaded.setTextColor(Color.parseColor("#777777"));
                    mTvDownloading.setTextColor(Color.parseColor("#434343"));

                    mCurCheckedId = v.getId();
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.onCheckedChange(v.getId());
                    }
                }
                break;
        }
    }

    /**
     * Optional; while it is null, clicks only restyle the tabs.
     */
    private CheckedChangeListener onCheckedChangeListener;


    public interface CheckedChangeListener {
        void onCheckedChange(int checkedId);
    }

    public CheckedChangeListener getOnCheckedChangeListener() {
        return onCheckedChangeListener;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public int getmCurCheckedId() {
        return mCurCheckedId;
    }

    /**
     * Changes only the stored id, so the cards keep their elevation and colors and no listener is
     * called; a later click on the tab with this id is then ignored.
     */
    public void setmCurCheckedId(int curCheckedId) {
        this.mCurCheckedId = curCheckedId;
    }
}
