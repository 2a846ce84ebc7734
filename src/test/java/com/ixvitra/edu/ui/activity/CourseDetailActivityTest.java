/*
 * Robolectric tests of a live course's detail screen. Before each test the student logs in,
 * MainActivity is set up, and the first live course row is clicked. The screen is then launched
 * from the intent main recorded, and the test waits for the lesson list to fill. The tests check
 * the header, tutors and lesson rows, and where a row click goes: a toast, the meeting room or the
 * player. The two row helpers scroll and idle the main looper before looking up a holder, because
 * RecyclerView binds rows only after layout.
 */
package com.ixvitra.edu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.ui.MeetingMainActivity;
import com.ixvitra.vodlib.VodPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A live course's detail, opened from the courses tab. */
public class CourseDetailActivityTest extends AppScreens {

    private ActivityController<MainActivity> main;
    private CourseDetailActivity detail;
    private RecyclerView lessons;

    @Before
    public void openFirstLiveCourse() {
        login("13800138000", "abc123");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView live = main.get().findViewById(R.id.recyclerView_live);
        // Both parts are needed: the adapter can report items before position 0 is laid out, and
        // until then the holder lookup returns null.
        waitUntil(() -> live.getAdapter().getItemCount() > 0 && live.findViewHolderForAdapterPosition(0) != null);
        live.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent main recorded for the clicked row opens the detail screen.
        detail = launch(CourseDetailActivity.class, started(main.get()));
        lessons = detail.findViewById(R.id.recyclerView_course_item);
        waitUntil(() -> lessons.getAdapter().getItemCount() > 0);
    }

    @After
    public void close() {
        main.destroy();
    }

    @Test
    public void detailShowsHeaderTutorsAndLessonsAndEvaluateOpensItsPage() {
        assertEquals("高一数学思维提升班", text(detail.findViewById(R.id.tv_statusbar_title)));
        RecyclerView tutors = detail.findViewById(R.id.recyclerView_tutor_item);
        // Waiting for position 1 means two tutor rows are bound, so position 0 is there too.
        waitUntil(() -> tutors.findViewHolderForAdapterPosition(1) != null);
        assertEquals("王悦", text(tutors.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_tutor_name)));
        // Seven lessons, the live one (对数函数) also first in its own row.
        assertEquals(8, lessons.getAdapter().getItemCount());
        assertEquals("对数函数", text(row(0).findViewById(R.id.tv_couse_content)));

        // row(String) skips position 0, so this is the lesson's normal row, which has the evaluate
        // button.
        View evaluate = row("指数运算").findViewById(R.id.bt_scroe);
        assertEquals("评价", text(evaluate));
        evaluate.performClick();
        Intent page = started(detail);
        assertEquals(H5MainActivity.class.getName(), page.getComponent().getClassName());
        // The url carries the schedule id of the lesson whose row was clicked.
        assertTrue(page.getStringExtra("url").contains("evaluate.html?schedule_id=s1103"));
        assertEquals("评价", page.getStringExtra("title"));
    }

    @Test
    public void lessonRowsHandTheirLessonToTheRoomOrThePlayer() {
        row("函数的零点").performClick();
        // Idling lets the toast posted by the click show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小盐提示您：课程未开始，请耐心等待", toast());

        // Row 0 is the live lesson. The room may be started only after more work, so polling fills
        // the one-element array with the first intent found; once it is set, the short-circuit
        // stops further started() calls.
        row(0).performClick();
        Intent[] room = new Intent[1];
        waitUntil(() -> room[0] != null || (room[0] = started(detail)) != null);
        assertEquals(MeetingMainActivity.class.getName(), room[0].getComponent().getClassName());
        // The live lesson's schedule id s1104 reaches the room, while the recorded lesson s1103
        // reaches the player.
        assertEquals("s1104", room[0].getStringExtra(MeetingMainActivity.KEY_ROOM_ID));

        row("指数运算").performClick();
        Intent player = started(detail);
        assertEquals(VodPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("s1103", player.getStringExtra(VodPlayerActivity.KEY_SCHEDULE_ID));
    }

    @Test
    public void courseOfAnotherStudentToastsTheServersMessage() {
        // A course the logged-in student does not own. The intent carries both its rpid and the
        // whole Course, so the header can show the name even though the server refuses it.
        Course other = new Course();
        other.rpid = "rp103";
        other.name = "初中物理实验探究";
        Intent intent = new Intent(detail, CourseDetailActivity.class);
        intent.putExtra("rpid", other.rpid);
        intent.putExtra("CourseData", other);
        CourseDetailActivity screen = launch(CourseDetailActivity.class, intent);
        // Only the end of the toast is matched, so any prefix before the server's message is
        // allowed.
        waitUntil(() -> toast() != null && toast().endsWith("课程不存在"));
        assertEquals("初中物理实验探究", text(screen.findViewById(R.id.tv_statusbar_title)));
        // After the refusal the lesson list stays empty.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView_course_item)).getAdapter().getItemCount());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private View row(int position) {
        // Scrolling and then idling lays out the row; without the idle the holder lookup can
        // return null.
        lessons.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return lessons.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The normal row of the lesson with that title. */
    private View row(String title) {
        // Starts at 1 to skip the live lesson's repeated row at position 0. Requiring bt_scroe
        // picks the normal row layout. If no row matches, the AssertionError fails the test and
        // names the title.
        for (int i = 1; i < lessons.getAdapter().getItemCount(); i++) {
            View row = row(i);
            if (title.equals(text(row.findViewById(R.id.tv_couse_content))) && row.findViewById(R.id.bt_scroe) != null) {
                return row;
            }
        }
        throw new AssertionError("no lesson " + title);
    }
}
