/*
 * Shows a month calendar with course days marked, the course list for the selected day, and a
 * tabbed pager of course types, all fed by CourseSchedulePresenter, whose results come back
 * through onGetCourseScheduleData and onGetCourseItemData. A CoverSlideLayout slides over the
 * calendar, and its slide callback shifts the month pager so the selected row stays in view.
 * Calendar height changes feed back into the cover's slide limits. While the fragment is started
 * and visible, a Handler reposts a refresh runnable every five minutes, and onStop or losing
 * visibility clears every pending post.
 */
package com.ixvitra.edu.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.ixvitra.edu.LiveRoomManager;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.VideoPlayerHelper;
import com.ixvitra.edu.baselib.base.BaseFragment;
import com.ixvitra.edu.bean.CourseItem;
import com.ixvitra.edu.bean.CourseReplay;
import com.ixvitra.edu.bean.CourseScheduleItem;
import com.ixvitra.edu.download.OfflineCourseActivity;
import com.ixvitra.edu.presenter.CourseSchedulePresenter;
import com.ixvitra.edu.presenter.CourseScheduleView;
import com.ixvitra.edu.ui.adapter.CourseTypePagerAdapter;
import com.ixvitra.edu.ui.widget.AllCourseTypeViewPager;
import com.ixvitra.edu.ui.widget.CourseItemLayout;
import com.ixvitra.edu.ui.widget.CoverSlideLayout;
import com.ixvitra.edu.ui.widget.CoverSlideTop;
import com.ixvitra.library.blurview.BlurringView;
import com.ixvitra.library.calendar.Calendar;
import com.ixvitra.library.calendar.CalendarView;
import com.ixvitra.library.calendar.MonthViewPager;
import com.ixvitra.library.common.OnItemClickListener;
import com.ixvitra.library.common.ViaxCallback;
import com.ixvitra.library.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * @desp 首页-直播课表
 */

public class MainCourserFragment extends BaseFragment implements CalendarView.OnMonthChangeListener, CourseScheduleView, CalendarView.OnCalendarSelectListener, View.OnClickListener,OnItemClickListener<CourseItem> {

    public static final String TAG = MainCourserFragment.class.getSimpleName();

    TextView mTvCurMonth = null;
    CoverSlideLayout mCoverSlideLayout = null;
    /**
     * Cached root view, so onCreateView inflates and wires the views only on its first call and
     * returns the same view on later ones.
     */
    View mContentView = null;
    /**
     * Built in the constructor with this fragment as its view, so presenter results arrive in the
     * onGet* and onError callbacks below.
     */
    CourseSchedulePresenter mCourseSchedulePresenter = null;
    CalendarView mCalendarView = null;
    private TextView mTvSelectDayCourseItem;
    CourseItemLayout mCourseItemLayout = null;
    TabLayout mCourseTypeTab;
    AllCourseTypeViewPager mViewPagerAllTypeCourse = null;
    CourseTypePagerAdapter mCourseTypePagerAdapter;
    private View mBtnBackToday;
    private View mBtnOfflineCourse;
    private View mLayoutCourseFragmentTitle;

    public MainCourserFragment() {
        mCourseSchedulePresenter = new CourseSchedulePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "MainCourserFragment onCreateView: ");
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.main_course_fragment, container, false);
            initViews(mContentView);
        }
        return mContentView;
    }

    private void initViews(View view) {
        mTvCurMonth = (TextView) view.findViewById(R.id.tv_date);
        mBtnBackToday = (View) view.findViewById(R.id.bt_back_to_today);
        mCoverSlideLayout = (CoverSlideLayout) view.findViewById(R.id.coverSlideLayout);
        mCalendarView = (CalendarView) view.findViewById(R.id.calendarview);
        mCourseItemLayout = (CourseItemLayout) view.findViewById(R.id.layout_today_course);
        mTvSelectDayCourseItem = (TextView) view.findViewById(R.id.textview_today_course);
        mLayoutCourseFragmentTitle = view.findViewById(R.id.layout_course_fragment_title);
        mBtnOfflineCourse = view.findViewById(R.id.btn_offline_course);
        // Starts hidden; onCalendarSelect shows it only while a day other than today is selected.
        mBtnBackToday.setVisibility(View.GONE);
        mBtnBackToday.setOnClickListener(this);
        mBtnOfflineCourse.setOnClickListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
        mCourseTypeTab = (TabLayout) view.findViewById(R.id.tablayout_courtse_type);
        mViewPagerAllTypeCourse = (AllCourseTypeViewPager) view.findViewById(R.id.viewpager_all_course_type);
        // With this behaviour only the page currently shown by the pager moves its fragment to the
        // resumed state.
        mCourseTypePagerAdapter = new CourseTypePagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mViewPagerAllTypeCourse.setAdapter(mCourseTypePagerAdapter);

        // These tabs are placeholders; onStart calls setupWithViewPager, which rebuilds the tabs
        // from the adapter, and only then sets the tab titles.
        mCourseTypeTab.addTab(mCourseTypeTab.newTab());
        mCourseTypeTab.addTab(mCourseTypeTab.newTab());

        // The background image, title bar and calendar are registered as the views lying beneath
        // the blurring view.
        BlurringView blurringView = (BlurringView) view.findViewById(R.id.blurringview);
        blurringView.addBottomView(view.findViewById(R.id.iamgeview_background));
        blurringView.addBottomView(mLayoutCourseFragmentTitle);
        blurringView.addBottomView(mCalendarView);

        // Posted so the sizes are read after layout, when getTop returns a real value. The middle
        // stop sits below the week bar and one row of cells: for example top 200, item 120 and
        // week bar 60 give 380.
        mCalendarView.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                int calendarTop = mCalendarView.getTop();
                int itemHeight = mCalendarView.getItemHeight();
                int weekBarHeight = mCalendarView.getWeekBarHeight();
                int topMiddleSlideValue = calendarTop + itemHeight + weekBarHeight;
                mCoverSlideLayout.setTopMiddleSlideValue(topMiddleSlideValue);
            }
        });

        mCoverSlideLayout.setTopSlideChangeListener(new CoverSlideTop.SlideChangeListener() {
            @Override
            public void onSlideChange(float currentTop, float warningLineTop, float topMiddle, float topMax) {
                // Month swiping works only while the cover is fully down at topMax; at any other
                // position the calendar is partly covered.
                if (currentTop != topMax) {
                    mCalendarView.setMonthPagerEnable(false);
                } else {
                    mCalendarView.setMonthPagerEnable(true);
                }

                // The selected day's row in the month grid, counted from 1. Example: row 3 with
                // item height 100 gives transY -200. At or above topMiddle the pager moves up the
                // full 200 so the selected row sits at the top; at topMax it is not moved; halfway
                // between, the factor is 1 - 0.5, giving -100.
                int line = mCalendarView.getLineInMonthView(mCalendarView.getSelectedCalendar());
                if (line >= 1) {
                    MonthViewPager vp = mCalendarView.getMonthViewPager();
                    int transY = -(line - 1) * mCalendarView.getItemHeight();
                    if (currentTop <= topMiddle) {
                        vp.setTranslationY(transY);
                    } else if (currentTop >= topMax) {
                        vp.setTranslationY(0);
                    } else {
                        vp.setTranslationY((1f - (currentTop - topMiddle) / (topMax - topMiddle)) * transY);
                    }
                }
            }
        });
        // When the calendar changes height (for example, a month needing more rows), the
        // difference is applied to both the cover's maximum translation and its current
        // translation. Old 600 and new 720 add 120 to each, so the cover stays the same distance
        // below the calendar's bottom.
        mCalendarView.setOnHeightChangeListener(new CalendarView.HeightChangeListener() {
            @Override
            public void onHeightChange(final int oldHeight, final int curHeight) {
                mCoverSlideLayout.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        int deltaHeight = curHeight - oldHeight;
                        mCoverSlideLayout.changeTopContainerMaxTranslation(deltaHeight);
                        mCoverSlideLayout.changeTopContainerTranslation(deltaHeight);
                    }
                });
            }
        });
        mCourseItemLayout.setOnItemClickListener(this);
        mCourseItemLayout.refreshView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // autoRefresh false keeps the tabs from being rebuilt when the adapter changes, so the
        // titles set next are not overwritten.
        mCourseTypeTab.setupWithViewPager(mViewPagerAllTypeCourse, false);
        mCourseTypeTab.getTabAt(0).setText("直播课");
        mCourseTypeTab.getTabAt(1).setText("盐值好课");
        // Loads the month's course markers, the selected day's courses and the full course list.
        // The month label is year and month joined with a dot, with no zero padding.
        Calendar calendar = mCalendarView.getSelectedCalendar();
        int year = calendar.getYear();
        int month = calendar.getMonth();
        String monthStr = year + "." + month;
        mTvCurMonth.setText(monthStr);
        mCourseSchedulePresenter.getCourseScheduleData(year, month);
        mCourseSchedulePresenter.getCourseItemData(LoginManager.getToken(), calendar.toString());
        mCourseSchedulePresenter.getAllCourse(LoginManager.getToken());
        //每隔五分钟自动刷新一次数据
        mHandler.postDelayed(mRefreshCourseRunnable, 5 * 60 * 1000);
    }

    /**
     * Created during construction with no Looper argument, so it posts to the thread that built
     * the fragment, and the refresh runnable can touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Repeats the loading done in onStart, except the full course list, then posts itself again.
     * One pending copy keeps a five-minute cycle running until the handler's posts are removed.
     */
    private Runnable mRefreshCourseRunnable = new Runnable() {
        @Override
        public void run() {
            Calendar calendar = mCalendarView.getSelectedCalendar();
            int year = calendar.getYear();
            int month = calendar.getMonth();
            String monthStr = year + "." + month;
            mTvCurMonth.setText(monthStr);
            mCourseSchedulePresenter.getCourseScheduleData(year, month);
            mCourseSchedulePresenter.getCourseItemData(LoginManager.getToken(), calendar.toString());
            //五分钟后过重新刷新
            mHandler.postDelayed(mRefreshCourseRunnable, 5 * 60 * 1000);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Passing null removes every pending post on this handler, which ends the refresh cycle.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible starts a five-minute refresh; becoming hidden clears all pending posts,
        // including any posted in onStart.
        if(isVisibleToUser){
            mHandler.postDelayed(mRefreshCourseRunnable, 5 * 60 * 1000);
        }else {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Swiping months refetches only the day markers; the day course list keeps showing the
     * selected day.
     */
    @Override
    public void onMonthChange(int year, int month) {
        Log.d(TAG, "onMonthChange: ");
        String monthStr = year + "." + month;
        mTvCurMonth.setText(monthStr);
        mCourseSchedulePresenter.getCourseScheduleData(year, month);
    }

    @Override
    public void onGetCourseScheduleData(ArrayList<CourseScheduleItem> scheduleItems) {
        // A null or empty result adds no markers and leaves the existing ones in place.
        if (scheduleItems != null && scheduleItems.size() > 0) {
            HashMap<String, Calendar> stringCalHashMap = new HashMap<String, Calendar>();
            for (int i = 0; i < scheduleItems.size(); i++) {
                CourseScheduleItem item = scheduleItems.get(i);
                // class_date is read as epoch milliseconds in the default time zone; getYear and
                // getMonth are offset by 1900 and 1 because Date counts years from 1900 and months
                // from 0.
                Date date = new Date(item.class_date);
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTime(date);
                Calendar itemCalendar = getSchemeCalendar(date.getYear() + 1900, date.getMonth() + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH));
                // Keyed by the day's string form, so several classes on the same day collapse into
                // one marker.
                stringCalHashMap.put(itemCalendar.toString(), itemCalendar);
            }
            if (stringCalHashMap.size() > 0) {
                mCalendarView.addSchemeDate(stringCalHashMap);
            }
        }
    }

    @Override
    public void onGetCourseItemData(String dateStr, ArrayList<CourseItem> courseItems) {
        // The list is always replaced, even with null or empty data; the heading is shown only
        // when there are items.
        mCourseItemLayout.setData(courseItems);
        if (courseItems != null && courseItems.size() > 0) {
            String today = mCalendarView.getCurrentCalendar().toString();
            // dateStr is in the yyyyMMdd form that Calendar.toString() produces, which is also
            // what the comparison with today relies on; it becomes M月d日 for the heading.
            String dayText = Utils.convertDateStringFormat(dateStr, "yyyyMMdd","M月d日");

            if (today.equals(dateStr)) {
                mTvSelectDayCourseItem.setText("当日课时");
            } else {
                mTvSelectDayCourseItem.setText(dayText + "课时");
            }
            mTvSelectDayCourseItem.setVisibility(View.VISIBLE);
        } else {
            mTvSelectDayCourseItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String code, String msg) {
        // Shows the error code and message together in one long toast.
        ToastUtils.showLong(code + " " + msg);
    }

    /**
     * Builds a marker-only calendar: just year, month and day are set, with a fixed marker colour
     * and empty scheme text.
     */
    private Calendar getSchemeCalendar(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(0xfff83723);
        calendar.setScheme("");
        return calendar;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // The heading and the back-to-today button change at once, before the request returns;
        // onGetCourseItemData later hides the heading if the day has no courses.
        Log.d("fbb", "onCalendarSelect: " + calendar);
        String date = calendar.toString();
        mCourseSchedulePresenter.getCourseItemData(LoginManager.getToken(), calendar.toString());

        String today = mCalendarView.getCurrentCalendar().toString();
        String newDate = Utils.convertDateStringFormat(date, "yyyyMMdd","M月d日");
        if (today.equals(date)) {
            mTvSelectDayCourseItem.setText("当日课时");
            mBtnBackToday.setVisibility(View.GONE);
        } else {
            mTvSelectDayCourseItem.setText(newDate + "课时");
            mBtnBackToday.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back_to_today:
                // Scrolls the calendar back to the current day.
                mCalendarView.scrollToCurrent(true);
                break;

            case R.id.btn_offline_course:
                Intent intent = new Intent(getContext(), OfflineCourseActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(CourseItem item) {
        // Status decides the action. "0" shows a not-started toast. "1" and "3" enter the live
        // room. "2" plays the recording when one is ready. Any other value does nothing. status
        // must be non-null, because equals is called on it.
        if (item.status.equals("0")) {
            ToastUtils.showShort("小盐提示您：课程未开始，请耐心等待");
        } else if (item.status.equals("1")) {
            LiveRoomManager.enterLiveRoom(getContext(), item.schedule_id, item.title, item.ttids, item.evaluate_url,new ViaxCallback() {
                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onFail(String code, String msg) {
                    // When entering fails with code "1" or "0", the schedule is refreshed at once.
                    // Because the refresh runnable reposts itself, this also schedules a further
                    // refresh five minutes later.
                    if ("1".equals(code) || "0".equals(code)) {
                        mHandler.post(mRefreshCourseRunnable);
                    }
                }
            });
        } else if (item.status.equals("3")) {
            LiveRoomManager.enterLiveRoom(getContext(), item.schedule_id, item.title, item.ttids, item.evaluate_url,new ViaxCallback() {
                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onFail(String code, String msg) {
                    // Same failure handling as the status "1" branch: codes "1" or "0" trigger an
                    // immediate schedule refresh.
                    if ("1".equals(code) || "0".equals(code)) {
                        mHandler.post(mRefreshCourseRunnable);
                    }
                }
            });
        } else if (item.status.equals("2")) {
            // Playback needs both video_status "2" and a non-empty play_url; otherwise the same
            // processing toast is shown.
            if ("2".equals(item.video_status)) {
                if (!TextUtils.isEmpty(item.play_url)) {
                    CourseReplay courseReplay = new CourseReplay();
                    courseReplay.title = item.title;
                    courseReplay.schedule_id = item.schedule_id;
                    courseReplay.play_url = item.play_url;
                    VideoPlayerHelper.playLiveRecordCourse(getContext(), courseReplay);
                } else {
                    ToastUtils.showShort("小盐提示您：录播正在处理中，请稍后再试");
                }
            } else {
                ToastUtils.showShort("小盐提示您：录播正在处理中，请稍后再试");
            }
        }
    }
}
