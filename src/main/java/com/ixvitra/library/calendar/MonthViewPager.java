/*
 * Pages through months with a MonthView built for each page as the adapter asks for it. Page
 * position and month map one to one: position = (year - MIN_YEAR) * 12 + month - 1. The height
 * comes from CalendarView rather than from the pages, and mEnable can block swiping. init shows
 * the first month and then starts reporting page changes to CalendarView.onMonthSelected.
 */
package com.ixvitra.library.calendar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The pages of CalendarView, one MonthView per month from CalendarView.MIN_YEAR to MAX_YEAR. Its
 * height is the shown month's rows; swiping can be turned off.
 */
public class MonthViewPager extends ViewPager {
    private final CalendarView mCalendarView;
    /**
     * When false, the pager neither intercepts nor handles touches, so only taps on days still
     * work.
     */
    boolean mEnable = true;

    MonthViewPager(Context context, CalendarView calendarView) {
        super(context);
        mCalendarView = calendarView;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return (CalendarView.MAX_YEAR - CalendarView.MIN_YEAR + 1) * 12;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Example: position 14 is month 3 of MIN_YEAR + 1; months are 1-based.
                MonthView view = new MonthView(getContext(), mCalendarView,
                        CalendarView.MIN_YEAR + position / 12, position % 12 + 1);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** Shows the page without telling the calendar, then reports each later page change. */
    void init(int item) {
        // The page is set before the listener is added, so this first jump is not reported to the
        // calendar.
        setCurrentItem(item, false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCalendarView.onMonthSelected(CalendarView.MIN_YEAR + position / 12, position % 12 + 1);
            }
        });
    }

    void refresh() {
        // Only pages the pager currently holds exist as children; each one is redrawn with the
        // calendar's current state.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 6 lines of 50 px force an exact height of 300 px, whatever the parent offers.
        int height = mCalendarView.getLines() * mCalendarView.getItemHeight();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mEnable && super.onTouchEvent(ev);
    }
}
