/*
 * Draws one month as a seven-column grid and turns a tap into a day selection. Row height, today,
 * the selected day, day schemes and dp sizes all come from the owning CalendarView at draw time.
 * Drawing and hit testing share one layout: index = mFirstWeekday + day - 1, column index % 7, row
 * index / 7.
 */
package com.ixvitra.library.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * One month's grid: the days of the month in rows of a week, today ringed, the selected day filled,
 * a dot in the scheme colour under each marked day. A tap selects a day.
 */
class MonthView extends View {
    private final CalendarView mCalendarView;
    private final int mYear;
    private final int mMonth;
    /**
     * Grid offset of day 1; the cells before it in the first row stay empty.
     */
    private final int mFirstWeekday;
    private final int mDays;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    MonthView(Context context, CalendarView calendarView, int year, int month) {
        super(context);
        mCalendarView = calendarView;
        mYear = year;
        mMonth = month;
        mFirstWeekday = CalendarView.firstWeekday(year, month);
        mDays = CalendarView.daysInMonth(year, month);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 700 px wide view gives 100 px cells. With mFirstWeekday 3, day 1 is at column
        // 3 of row 0, and day 5 is at index 7, which is column 0 of row 1.
        float cell = getWidth() / 7f;
        int itemHeight = mCalendarView.getItemHeight();
        // The circle fits the smaller side of a cell, less a 3 dp margin, so neighbouring circles
        // don't touch.
        float radius = Math.min(cell, itemHeight) / 2f - mCalendarView.dp(3);
        // Days are matched by their Calendar.toString keys, so all three keys must be formatted
        // alike.
        String today = mCalendarView.getCurrentCalendar().toString();
        String selected = mCalendarView.getSelectedCalendar().toString();
        for (int day = 1; day <= mDays; day++) {
            int index = mFirstWeekday + day - 1;
            float cx = (index % 7 + 0.5f) * cell;
            float cy = (index / 7 + 0.5f) * itemHeight;
            String key = new Calendar(mYear, mMonth, day).toString();
            boolean isSelected = key.equals(selected);
            boolean isToday = key.equals(today);
            mPaint.setColor(CalendarView.SELECT_COLOR);
            if (isSelected) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, radius, mPaint);
            } else if (isToday) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mCalendarView.dp(1));
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
            // Back to FILL because the today ring leaves STROKE set, and the number and the dot
            // need solid paint.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(isSelected ? Color.WHITE : isToday ? CalendarView.SELECT_COLOR : 0xff333333);
            // ascent is negative, so this moves the baseline down to centre the digits on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
            Calendar scheme = mCalendarView.getScheme(key);
            if (scheme != null) {
                mPaint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(cx, cy + radius * 0.7f, mCalendarView.dp(2.5f), mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Consuming DOWN is what brings the matching UP to this view.
                return true;
            case MotionEvent.ACTION_UP:
                // Movement under the slop on both axes counts as a tap; a swipe moves further and
                // selects nothing.
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    performClick();
                    int column = (int) (event.getX() / (getWidth() / 7f));
                    int row = (int) (event.getY() / mCalendarView.getItemHeight());
                    // Inverse of the drawing layout. The min stops a touch at x equal to the width
                    // from giving column 7. Example: row 1, column 2 and mFirstWeekday 3 give 7 +
                    // 2 - 3 + 1 = day 7.
                    int day = row * 7 + Math.min(column, 6) - mFirstWeekday + 1;
                    // Empty cells before day 1 or after the last day fall outside this range and
                    // are ignored.
                    if (day >= 1 && day <= mDays) {
                        mCalendarView.select(new Calendar(mYear, mMonth, day), true);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
