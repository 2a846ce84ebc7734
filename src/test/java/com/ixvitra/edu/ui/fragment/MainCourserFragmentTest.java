/*
 * Exercises the courses tab of MainActivity after login. It covers the month calendar with its
 * class-day marks, the cover that slides between the full month and one week, and the lessons
 * listed for a selected day. It also covers lesson cards that open a live room or a replay player,
 * and the live and VC course tabs. Setup builds the activity and waits until the calendar holds
 * marks and today's list has titles, and the activity is destroyed after each test. Touches are
 * MotionEvents dispatched to the window's decor view at computed pixel positions, and the main
 * looper is advanced after gestures so snaps and animations settle.
 */
package com.ixvitra.edu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.bean.Teacher;
import com.ixvitra.edu.ui.MeetingMainActivity;
import com.ixvitra.edu.ui.activity.CourseDetailActivity;
import com.ixvitra.edu.ui.activity.H5MainActivity;
import com.ixvitra.edu.ui.activity.MainActivity;
import com.ixvitra.edu.ui.widget.CourseItemLayout;
import com.ixvitra.edu.ui.widget.CourseViewPager;
import com.ixvitra.edu.ui.widget.CoverSlideTop2;
import com.ixvitra.edu.ui.widget.OverlapCircleImageGroup;
import com.ixvitra.library.calendar.Calendar;
import com.ixvitra.library.calendar.CalendarView;
import com.ixvitra.vodlib.VodPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The courses tab as MainActivity shows it after login. */
public class MainCourserFragmentTest extends AppScreens {

    /**
     * The controller is kept so close can destroy the activity; the views are found once in setup
     * and shared by tests and helpers.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private CalendarView calendar;
    private TextView monthLabel;
    private CourseItemLayout dayList;

    @Before
    public void openCoursesTab() {
        login("13800138000", "abc123");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        calendar = main.findViewById(R.id.calendarview);
        monthLabel = main.findViewById(R.id.tv_date);
        dayList = main.findViewById(R.id.layout_today_course);
        // Waiting on both the scheme map and today's titles means the month and day data have
        // arrived; every test therefore assumes today has at least one lesson.
        waitUntil(() -> !schemes().isEmpty() && !titles().isEmpty());
    }

    @After
    public void close() {
        controller.destroy();
    }

    @Test
    public void monthCalendarMarksClassDaysAndReloadsOnSwipe() {
        LocalDate today = LocalDate.now();
        assertEquals(today.getYear() + "." + today.getMonthValue(), monthLabel.getText().toString());
        // These days hold the backend's fixed lessons in the current month and must carry the
        // class-day scheme colour.
        for (int day : new int[]{2, 5, 9, 12, 23, 26}) {
            assertEquals(0xfff83723, schemes().get(key(today.withDayOfMonth(day))).getSchemeColor());
        }

        // swipeMonth(-1) moves to the following month, and the label follows as year.month with no
        // zero padding.
        swipeMonth(-1);
        LocalDate next = today.plusMonths(1);
        assertEquals(next.getYear() + "." + next.getMonthValue(), monthLabel.getText().toString());
        // Clearing the marks before swiping back makes the final wait show that the month's
        // schemes are loaded again, not kept from before.
        schemes().clear();
        swipeMonth(1);
        assertEquals(today.getYear() + "." + today.getMonthValue(), monthLabel.getText().toString());
        waitUntil(() -> schemes().containsKey(key(today.withDayOfMonth(9))));
    }

    @Test
    public void coverSlidesToOneWeekAndLocksMonthSwipeUntilOpen() {
        // The cover is the blur view's grandparent; its starting top is the fully open position.
        View cover = (View) main.findViewById(R.id.blurringview).getParent().getParent();
        int max = cover.getTop();
        // The collapsed position leaves the calendar's top offset, the week bar and one row
        // visible above the cover.
        int middle = calendar.getTop() + calendar.getItemHeight() + calendar.getWeekBarHeight();
        int line = lineOf(LocalDate.now());

        drag(cover, -dp(100));
        assertEquals(middle, cover.getTop());
        // When collapsed, the month pager is shifted up by (line - 1) rows so today's row stays
        // the one showing; today on row 3 gives -2 × itemHeight.
        assertEquals(-(line - 1) * calendar.getItemHeight(), calendar.getMonthViewPager().getTranslationY(), 0.5f);
        String month = monthLabel.getText().toString();
        // While collapsed, a month swipe must leave the label unchanged.
        swipeMonth(-1);
        assertEquals(month, monthLabel.getText().toString());

        // Dragging down 150 dp reopens the cover fully, clears the shift and lets month swipes
        // work again.
        drag(cover, dp(150));
        assertEquals(max, cover.getTop());
        assertEquals(0f, calendar.getMonthViewPager().getTranslationY(), 0.5f);
        swipeMonth(-1);
        assertFalse(month.equals(monthLabel.getText().toString()));
    }

    @Test
    public void cancelledDragStillSnapsTheCover() {
        View cover = (View) main.findViewById(R.id.blurringview).getParent().getParent();
        int middle = calendar.getTop() + calendar.getItemHeight() + calendar.getWeekBarHeight();
        int[] at = new int[2];
        cover.getLocationInWindow(at);
        // The touch starts 160 dp below the cover's top-left corner, inside the cover.
        float x = at[0] + cover.getWidth() / 2f, y = at[1] + dp(160);
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, x, y);
        // Five moves of 8 dp each drag up 40 dp in total, and then the gesture is cancelled
        // instead of released.
        for (int i = 1; i <= 5; i++) {
            touch(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y - dp(8) * i);
        }
        touch(down, down + 60, MotionEvent.ACTION_CANCEL, x, y - dp(40));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Even a cancelled drag must end on a snap position, here the collapsed one.
        assertEquals(middle, cover.getTop());
    }

    @Test
    public void nestedScrollKeepsCoverTwoInRangeAndItsFlingSnaps() {
        FrameLayout frame = new FrameLayout(main);
        // A standalone CoverSlideTop2 in a plain frame tests nested scrolling without the real
        // layout, with slide values running from 0 to the max of 300.
        CoverSlideTop2 top = new CoverSlideTop2(main);
        frame.addView(top, new FrameLayout.LayoutParams(100, 100));
        top.setMaxSlideValue(300);
        top.setSlideValue(100);
        View list = new View(main);
        top.onStartNestedScroll(list, list, View.SCROLL_AXIS_VERTICAL);
        // Scrolling 150 up from 100 would reach -50 and is clamped to 0; the following 400 down
        // from 0 is clamped to 300.
        top.onNestedPreScroll(list, 0, 150, new int[2]);
        assertEquals(0f, top.getSlideValue(), 0f);
        top.onNestedPreScroll(list, 0, -400, new int[2]);
        assertEquals(300f, top.getSlideValue(), 0f);

        top.setSlideValue(200);
        // A fling from mid-range is consumed and animates to 0; once at 0, the same fling is not
        // consumed.
        assertTrue(top.onNestedPreFling(list, 0, 2000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0f, top.getSlideValue(), 0f);
        assertFalse(top.onNestedPreFling(list, 0, 2000));
    }

    @Test
    public void courseCardsAndAvatarsShowOnlyTheLatestData() {
        CourseViewPager pager = new CourseViewPager(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(pager);
        Course first = new Course();
        first.name = "旧课程";
        first.tutorList = new ArrayList<>(Arrays.asList(new Teacher(), new Teacher()));
        pager.setData(new ArrayList<>(Arrays.asList(first)));
        shadowOf(Looper.getMainLooper()).idle();
        Course second = new Course();
        second.name = "新课程";
        // Replacing the data must leave one card with the newer name, with nothing kept from the
        // first call.
        pager.setData(new ArrayList<>(Arrays.asList(second)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getChildCount());
        assertEquals("新课程", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_couse_content)).getText().toString());

        OverlapCircleImageGroup avatars = new OverlapCircleImageGroup(main);
        avatars.setData(first.tutorList);
        // An empty list must remove every avatar the earlier two-tutor call added.
        avatars.setData(new ArrayList<>());
        assertEquals(0, avatars.getChildCount());
    }

    @Test
    public void tappingADayListsItsLessonsAndBackToTodayReturns() {
        List<String> todays = titles();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        View backToToday = main.findViewById(R.id.bt_back_to_today);
        TextView heading = main.findViewById(R.id.textview_today_course);

        // Tomorrow may fall in the next month, in which case tapDay swipes there first.
        tapDay(tomorrow);
        waitUntil(() -> titles().contains("综合练习"));
        // The heading names the chosen day as month月day日课时 without padding, and the back-to-today
        // button appears.
        assertEquals(tomorrow.getMonthValue() + "月" + tomorrow.getDayOfMonth() + "日课时", heading.getText().toString());
        assertEquals(View.VISIBLE, backToToday.getVisibility());

        backToToday.performClick();
        // Returning to today animates, so the looper is advanced before waiting for today's titles
        // to come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitUntil(() -> titles().equals(todays));
        assertEquals(key(LocalDate.now()), calendar.getSelectedCalendar().toString());
        assertEquals("当日课时", heading.getText().toString());
        assertEquals(View.GONE, backToToday.getVisibility());
    }

    @Test
    public void dayWithoutLessonsShowsTheNoCourseImage() {
        LocalDate today = LocalDate.now();
        // Day 14 has none of the backend's fixed lessons; days near today may have dated ones.
        LocalDate free = today.withDayOfMonth(Math.abs(today.getDayOfMonth() - 14) > 2 ? 14 : 20);
        tapDay(free);
        waitUntil(() -> titles().isEmpty());
        // The only child left is the no-course image, which has no title view and so adds nothing
        // to titles().
        assertEquals(1, dayList.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.textview_today_course).getVisibility());
    }

    @Test
    public void lessonCardsHandTheirLessonToTheRoomOrThePlayer() {
        LocalDateTime now = LocalDateTime.now();
        // A lesson starting 180 minutes from now has not begun, so tapping its card only shows the
        // wait toast and starts nothing.
        tapDay(now.plusMinutes(180).toLocalDate());
        waitUntil(() -> titles().contains("函数的零点"));
        card("函数的零点").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小盐提示您：课程未开始，请耐心等待", toast());
        assertNull(started(main));

        tapDay(now.minusMinutes(20).toLocalDate());
        waitUntil(() -> titles().contains("对数函数"));
        // A lesson that began 20 minutes ago is running; its card is tapped on the view_content
        // child and must open the meeting room with its room id and title.
        card("对数函数").findViewById(R.id.view_content).performClick();
        Intent[] room = new Intent[1];
        // The lambda stores the first started intent, and once it is set the || stops calling
        // started(main), so a later call cannot replace it.
        waitUntil(() -> room[0] != null || (room[0] = started(main)) != null);
        assertEquals(MeetingMainActivity.class.getName(), room[0].getComponent().getClassName());
        assertEquals("s1104", room[0].getStringExtra(MeetingMainActivity.KEY_ROOM_ID));
        assertEquals("对数函数", room[0].getStringExtra(MeetingMainActivity.KEY_COURSE_TITLE));

        // A lesson from 300 minutes ago is over, so its card opens the replay player with its
        // schedule id.
        tapDay(now.minusMinutes(300).toLocalDate());
        waitUntil(() -> titles().contains("指数运算"));
        card("指数运算").performClick();
        Intent player = started(main);
        assertEquals(VodPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("s1103", player.getStringExtra(VodPlayerActivity.KEY_SCHEDULE_ID));
    }

    @Test
    public void courseTabsListLiveAndVcCoursesAndOpenThem() {
        RecyclerView live = page(0);
        // The live tab is page 0 and holds two courses; tapping the first opens course details
        // with its rpid both as an extra and inside the serialized Course.
        waitUntil(() -> live.getAdapter().getItemCount() == 2);
        assertEquals("高一数学思维提升班", text(live, 0, R.id.tv_course_title));
        live.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = started(main);
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("rp101", detail.getStringExtra("rpid"));
        assertEquals("rp101", ((Course) detail.getSerializableExtra("CourseData")).rpid);

        TabLayout tabs = main.findViewById(R.id.tablayout_courtse_type);
        assertEquals("盐值好课", tabs.getTabAt(1).getText().toString());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        RecyclerView vc = page(1);
        // Waits for a bound holder at position 0 as well, because the item count can be ready
        // before layout has run.
        waitUntil(() -> vc.getAdapter().getItemCount() == 2 && vc.findViewHolderForAdapterPosition(0) != null);
        assertEquals("古诗词精讲", text(vc, 0, R.id.tv_course_title));
        assertTrue(text(vc, 0, R.id.tv_course_progress).endsWith("/12课时"));
        vc.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = started(main);
        assertEquals(H5MainActivity.class.getName(), page.getComponent().getClassName());
        Uri url = Uri.parse(page.getStringExtra("url"));
        // The H5 URL must be the server's index path with the course's rpid and the login token as
        // the userid query parameter.
        assertEquals(server.baseUrl() + "index", url.buildUpon().clearQuery().build().toString());
        assertEquals("vc301", url.getQueryParameter("rpid"));
        assertEquals(LoginManager.getToken(), url.getQueryParameter("userid"));
    }

    // ---- helpers

    private Map<String, Calendar> schemes() {
        // Reads the calendar's private mSchemes map by reflection; the same map object comes back,
        // so clear() on it empties the calendar's marks in place.
        return ReflectionHelpers.getField(calendar, "mSchemes");
    }

    private static String key(LocalDate d) {
        // Formats a day as eight digits, year then month then day, zero padded, the same form
        // compared with the selected Calendar's toString.
        return String.format("%04d%02d%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    private List<String> titles() {
        // Collects titles in display order from children that have a bottom title view; others,
        // such as the no-course image, are skipped, so an empty list means no lessons.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < dayList.getChildCount(); i++) {
            TextView t = dayList.getChildAt(i).findViewById(R.id.tv_course_title_bottom);
            if (t != null) {
                list.add(t.getText().toString());
            }
        }
        return list;
    }

    private View card(String title) {
        // Returns the child whose bottom title matches exactly, or fails with an AssertionError.
        for (int i = 0; i < dayList.getChildCount(); i++) {
            TextView t = dayList.getChildAt(i).findViewById(R.id.tv_course_title_bottom);
            if (t != null && title.contentEquals(t.getText())) {
                return dayList.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + title);
    }

    private RecyclerView page(int index) {
        ViewGroup pager = main.findViewById(R.id.viewpager_all_course_type);
        // Pages sit side by side, page i starting at left = width × i, so the page is found by its
        // position rather than by child order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getWidth() * index) {
                return child.findViewById(R.id.recyclerView_live);
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private int dp(int dp) {
        // Converts dp to pixels by the display density, truncating; at density 2, 100 dp gives 200
        // px.
        return (int) (dp * main.getResources().getDisplayMetrics().density);
    }

    private static int firstWeekday(LocalDate d) {
        // Column of the month's first day in a Sunday-first week: getDayOfWeek runs from Monday 1
        // to Sunday 7, and % 7 turns Sunday into 0.
        return d.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
    }

    private static int lineOf(LocalDate d) {
        // One-based grid row of a day; a month starting in column 3 puts day 10 at (3 + 10 - 1) /
        // 7 + 1 = 2.
        return (firstWeekday(d) + d.getDayOfMonth() - 1) / 7 + 1;
    }

    /** Taps the day's cell, swiping first to its month when another month is shown. */
    private void tapDay(LocalDate d) {
        // Swipes until the label shows the target month; comparing year × 12 + month keeps the
        // order right across a year boundary, since month 12 of one year is below month 1 of the
        // next.
        while (!(d.getYear() + "." + d.getMonthValue()).contentEquals(monthLabel.getText())) {
            String[] shown = monthLabel.getText().toString().split("\\.");
            boolean later = d.getYear() * 12 + d.getMonthValue() > Integer.parseInt(shown[0]) * 12 + Integer.parseInt(shown[1]);
            swipeMonth(later ? -1 : 1);
        }
        View pager = calendar.getMonthViewPager();
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // Cell index in the grid; with first column 3 and day 10 the index is 12, giving column 5
        // and row 1, so the touch lands 5.5 column widths across and 1.5 rows down.
        int index = firstWeekday(d) + d.getDayOfMonth() - 1;
        float x = at[0] + (index % 7 + 0.5f) * pager.getWidth() / 7f;
        float y = at[1] + (index / 7 + 0.5f) * calendar.getItemHeight();
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, x, y);
        // A down and an up 50 ms apart at one point act as a tap, and idling lets the selection
        // and day list update.
        touch(down, down + 50, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A quick horizontal swipe across the month grid; direction -1 goes to the next month. */
    private void swipeMonth(int direction) {
        View pager = calendar.getMonthViewPager();
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // Touches half a row below the pager's visible top: when collapsed, the translation is
        // negative, so -translationY moves the touch down onto the row still showing.
        float y = at[1] + Math.max(calendar.getItemHeight() / 2f, -pager.getTranslationY() + calendar.getItemHeight() / 2f);
        // Starts 0.35 width from the centre against the direction and travels 0.7 width; direction
        // -1 goes from centre + 0.35w to centre - 0.35w, a leftward swipe.
        float from = at[0] + pager.getWidth() / 2f - direction * pager.getWidth() * 0.35f;
        gesture(from, y, direction * pager.getWidth() * 0.7f, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** A quick vertical drag that starts inside the cover, then its snap animation. */
    private void drag(View cover, float dy) {
        int[] at = new int[2];
        cover.getLocationInWindow(at);
        // Starts 160 dp into the cover, the same point cancelledDragStillSnapsTheCover uses.
        gesture(at[0] + cover.getWidth() / 2f, at[1] + dp(160), 0, dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void gesture(float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves 10 ms apart cover the distance in equal steps, and the release follows at 110
        // ms.
        for (int i = 1; i <= 10; i++) {
            touch(down, down + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        touch(down, down + 110, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private void touch(long downTime, long time, int action, float x, float y) {
        // Each event is dispatched through the decor view so normal touch routing decides which
        // view gets it, then recycled.
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, y, 0);
        main.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }
}
