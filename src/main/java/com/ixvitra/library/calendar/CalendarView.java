/*
 * Lays a week-name bar over a MonthViewPager whose pages count months from January 1970: page =
 * (year - 1970) * 12 + month - 1. It holds the state the pager reads back: the selected day, the
 * scheme marks, the shown month's row count, and the row and bar heights. The package-private
 * select and onMonthSelected update that state, refresh the pager and notify the listeners. Row
 * and weekday maths use java.util.Calendar in the device's default time zone, with Sunday as
 * column 0.
 */
package com.ixvitra.library.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A month calendar: a week bar over a MonthViewPager with one page per month (Sunday first). A tap
 * selects a day; a month swipe selects that month's first day, or today in today's month. The
 * height follows the shown month's rows (4 to 6).
 */
public class CalendarView extends FrameLayout {
    /**
     * MIN_YEAR is the year of page 0; every page index here counts months from its January.
     */
    static final int MIN_YEAR = 1970;
    static final int MAX_YEAR = 2099;
    static final int SELECT_COLOR = 0xff265edb;

    public interface OnMonthChangeListener {
        /** month is 1-based. */
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface HeightChangeListener {
        void onHeightChange(int oldHeight, int curHeight);
    }

    /**
     * Pixel heights fixed at 44 dp per row and 30 dp for the week bar; the calendar's height is
     * bar + rows x row.
     */
    private final int mItemHeight;
    private final int mWeekBarHeight;
    private final MonthViewPager mMonthViewPager;
    /**
     * Scheme marks keyed by yyyyMMdd strings.
     */
    private final Map<String, Calendar> mSchemes = new HashMap<>();
    private Calendar mSelected;
    /**
     * Row count of the month last passed to onMonthSelected, or of today's month at start;
     * onMonthSelected compares against it to detect a height change.
     */
    private int mLines;
    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarSelectListener mCalendarSelectListener;
    private HeightChangeListener mHeightChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = dp(44);
        mWeekBarHeight = dp(30);
        mSelected = getCurrentCalendar();
        mLines = lines(mSelected.getYear(), mSelected.getMonth());
        mMonthViewPager = new MonthViewPager(context, this);
        LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The top margin leaves room for the week bar, which is laid over the pager's top edge at
        // the same height.
        pagerParams.topMargin = mWeekBarHeight;
        addView(mMonthViewPager, pagerParams);
        // Added last so it draws over the pager when the pager is moved up.
        addView(new WeekBar(context), new LayoutParams(LayoutParams.MATCH_PARENT, mWeekBarHeight));
        // Opens on today's month; for example, March 2024 is page (2024 - 1970) * 12 + 3 - 1 =
        // 650.
        mMonthViewPager.init((mSelected.getYear() - MIN_YEAR) * 12 + mSelected.getMonth() - 1);
    }

    int dp(float dp) {
        // The cast truncates, so 44 dp at density 2.625 gives 115 px rather than 115.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mCalendarSelectListener = listener;
    }

    public void setOnHeightChangeListener(HeightChangeListener listener) {
        mHeightChangeListener = listener;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    public int getWeekBarHeight() {
        return mWeekBarHeight;
    }

    int getLines() {
        return mLines;
    }

    public MonthViewPager getMonthViewPager() {
        return mMonthViewPager;
    }

    public void setMonthPagerEnable(boolean enable) {
        mMonthViewPager.mEnable = enable;
    }

    public Calendar getSelectedCalendar() {
        // Returns the stored object itself, so changing its fields changes the selection without a
        // pager refresh.
        return mSelected;
    }

    public Calendar getCurrentCalendar() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        // java.util.Calendar months are 0-based, hence the +1.
        return new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** The 1-based row of the day in the shown month, or -1 when another month is shown. */
    public int getLineInMonthView(Calendar calendar) {
        int item = mMonthViewPager.getCurrentItem();
        // A page maps back to year 1970 + item / 12 and month item % 12 + 1, so page 650 is March
        // 2024.
        if (calendar.getYear() != MIN_YEAR + item / 12 || calendar.getMonth() != item % 12 + 1) {
            return -1;
        }
        // Row = (first column + day - 1) / 7 + 1. March 2024 starts on Friday (column 5), so day
        // 31 gives (5 + 30) / 7 + 1 = 6.
        return (firstWeekday(calendar.getYear(), calendar.getMonth()) + calendar.getDay() - 1) / 7 + 1;
    }

    /** Adds scheme marks, keyed by Calendar.toString(); marks already there stay. */
    public void addSchemeDate(Map<String, Calendar> schemes) {
        // An entry whose key is already present replaces the old mark for that day.
        mSchemes.putAll(schemes);
        mMonthViewPager.refresh();
    }

    Calendar getScheme(String key) {
        return mSchemes.get(key);
    }

    /** Shows today's month and selects today. */
    public void scrollToCurrent(boolean smooth) {
        Calendar today = getCurrentCalendar();
        int item = (today.getYear() - MIN_YEAR) * 12 + today.getMonth() - 1;
        // On today's page already, only the selection changes; otherwise the pager moves, and
        // onMonthSelected selects today because the new month is today's.
        if (mMonthViewPager.getCurrentItem() == item) {
            select(today, false);
        } else {
            mMonthViewPager.setCurrentItem(item, smooth);
        }
    }

    void select(Calendar calendar, boolean isClick) {
        mSelected = calendar;
        // Refreshing before the callback means the pager shows the new selection whatever the
        // listener does.
        mMonthViewPager.refresh();
        if (mCalendarSelectListener != null) {
            mCalendarSelectListener.onCalendarSelect(calendar, isClick);
        }
    }

    void onMonthSelected(int year, int month) {
        // Height only changes when the row count differs. February 2015 starts on Sunday with 28
        // days: (0 + 28 + 6) / 7 = 4 rows, against 6 for March 2024.
        int lines = lines(year, month);
        if (lines != mLines) {
            // The old height is taken before mLines is overwritten; with a 30 dp bar and 44 dp
            // rows, going from 6 rows to 4 shrinks the calendar from 294 dp to 206 dp.
            int oldHeight = mWeekBarHeight + mLines * mItemHeight;
            mLines = lines;
            // Asks the pager to measure again so its height can follow the new row count.
            mMonthViewPager.requestLayout();
            if (mHeightChangeListener != null) {
                mHeightChangeListener.onHeightChange(oldHeight, mWeekBarHeight + lines * mItemHeight);
            }
        }
        if (mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
        Calendar today = getCurrentCalendar();
        boolean thisMonth = today.getYear() == year && today.getMonth() == month;
        // A month change never keeps the previous day: it selects the 1st, or today in today's
        // month, with isClick false.
        select(thisMonth ? today : new Calendar(year, month, 1), false);
    }

    /** Column of the month's first day, 0 for Sunday. */
    static int firstWeekday(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear() drops the current time of day and other fields, so only the date set next
        // counts.
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    static int daysInMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // getActualMaximum accounts for leap years: February 2024 gives 29.
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    static int lines(int year, int month) {
        // Ceiling of (leading blanks + days) / 7: a 31-day month starting on Saturday (column 6)
        // needs (6 + 31 + 6) / 7 = 6 rows.
        return (firstWeekday(year, month) + daysInMonth(year, month) + 6) / 7;
    }

    /** The weekday names over the month grid. */
    private static class WeekBar extends View {
        private static final String[] NAMES = {"日", "一", "二", "三", "四", "五", "六"};
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WeekBar(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            mPaint.setColor(0xff999999);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                    getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Seven equal columns; each name is centred at (i + 0.5) x column width.
            float cell = getWidth() / 7f;
            // ascent is negative, so subtracting half of ascent + descent puts the text's vertical
            // middle on the bar's centre line.
            float y = getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2;
            for (int i = 0; i < 7; i++) {
                canvas.drawText(NAMES[i], (i + 0.5f) * cell, y, mPaint);
            }
        }
    }
}
