/*
 * Checks the messages tab of the main screen and the list it opens, with pushes sent through the
 * push SDK to the token the test server holds for a user id. Push tests begin with
 * registerAndLogin because a push token must be stored before login. The tests cover the latest
 * message, its time and unread count on the tab, and read marking after the list is opened. They
 * also cover a push refreshing a tab already on screen, an account seeing only its own messages,
 * and the list dialog closing.
 */
package com.ixvitra.edu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.PushManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.RunningApp;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.ixvitra.edu.ui.activity.MainActivity;
import com.ixvitra.edu.ui.activity.PushMsgActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;

public class MainMessageFragmentTest extends RunningApp {

    private final Context app = RuntimeEnvironment.getApplication();

    private static void registerAndLogin(String phone, String password) {
        // Push registration is started and awaited before login, so the token exists when the
        // account logs in.
        PushManager.init();
        waitUntil(() -> !SafeSharePreferenceUtil.getString(LoginManager.KEY_PUSH_TOKEN, "").isEmpty());
        login(phone, password);
    }

    private void push(String userId, String title, String message, long sendTime) {
        // Builds the JSON by plain concatenation, so titles and messages must not contain quotes
        // or backslashes; send_time gets the millisecond values the tests pass.
        XGPushManager.pushTextMessage(app, server.pushToken(userId), null, "{\"type\":0,\"data\":{\"title\":\""
                + title + "\",\"message\":\"" + message + "\",\"send_time\":" + sendTime + "}}");
        waitUntil(() -> true);
    }

    /** The main screen with the messages tab tapped. */
    private static ActivityController<MainActivity> messagesTab() {
        // The tab bar's first child is the messages tab; the wait ends once the course-message row
        // exists.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.imagetab)).getChildAt(0).performClick();
        waitUntil(() -> main.get().findViewById(R.id.layout_msg_course) != null);
        return main;
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Returns null for any view that is not VISIBLE, so a null assertion means the field is
        // hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void tabShowsLatestAndUnreadAndTheListMarksThemRead() {
        registerAndLogin("13800138000", "abc123");
        long now = System.currentTimeMillis();
        // Two messages a minute apart; the tab must show the later one, its HH:mm time and an
        // unread count of 2.
        push("10001", "上课提醒", "第一条", now - 60000);
        push("10001", "作业提醒", "第二条", now);

        ActivityController<MainActivity> main = messagesTab();
        View tab = main.get().findViewById(R.id.layout_msg_course);
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertEquals("第二条", text(tab, R.id.tv_msg_content));
        assertEquals(new SimpleDateFormat("HH:mm").format(now), text(tab, R.id.tv_msg_time));
        assertEquals("2", text(tab, R.id.tv_msg_count));

        tab.performClick();
        Intent intent = started(main.get());
        assertEquals(PushMsgActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PushMsgActivity> list = Robolectric.buildActivity(PushMsgActivity.class, intent).setup();
        RecyclerView rv = list.get().findViewById(R.id.rv_msg_list);
        // The list shows newest first: row 0 carries the later title and row 1 the earlier
        // message's content.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("作业提醒", text(rv.getChildAt(0), R.id.tv_couse_content));
        assertEquals("第一条", text(rv.getChildAt(1), R.id.tv_content));

        list.get().findViewById(R.id.bt_close).performClick();
        assertTrue(list.get().isFinishing());
        list.destroy();
        // Pausing and resuming the main screen makes the tab show fresh state, and after the list
        // was viewed the unread count is hidden.
        main.pause().resume();
        assertEquals(null, text(tab, R.id.tv_msg_count));
        main.destroy();
    }

    @Test
    public void pushWhileTabShownRefreshesIt() {
        registerAndLogin("13800138000", "abc123");
        ActivityController<MainActivity> main = messagesTab();
        View root = main.get().findViewById(R.id.fragment_container);
        // With no messages yet, the no-message image shows, and the push below must hide it.
        assertEquals(View.VISIBLE, root.findViewById(R.id.img_no_msg).getVisibility());

        push("10001", "直播提醒", "马上开课", System.currentTimeMillis());
        // Checked right after the push with no relaunch, so a tab already on screen must update
        // itself.
        assertEquals("马上开课", text(root, R.id.tv_msg_content));
        assertEquals("1", text(root, R.id.tv_msg_count));
        assertEquals(View.GONE, root.findViewById(R.id.img_no_msg).getVisibility());
        main.destroy();
    }

    @Test
    public void tabShowsOnlyTheUsersOwnMessages() {
        registerAndLogin("13900139000", "sun2024");
        // Each push goes to the user id this test pairs with the account logged in at that moment,
        // 10002 for the first and 10001 for the second.
        push("10002", "上课提醒", "给二号用户", System.currentTimeMillis());
        LoginManager.logOut(null);
        login("13800138000", "abc123");
        push("10001", "上课提醒", "给一号用户", System.currentTimeMillis());
        LoginManager.logOut(null);
        login("13900139000", "sun2024");

        ActivityController<MainActivity> main = messagesTab();
        View root = main.get().findViewById(R.id.fragment_container);
        // Back in the first account, the tab shows only its own message with a count of 1.
        assertEquals("给二号用户", text(root, R.id.tv_msg_content));
        assertEquals("1", text(root, R.id.tv_msg_count));
        main.destroy();
    }

    @Test
    public void messageListDialogShowsAndCloses() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Needs no login or messages; only showing the dialog and its close button are checked.
        PushMsgListDialog dialog = new PushMsgListDialog(main.get());
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_close).performClick();
        assertFalse(dialog.isShowing());
        main.destroy();
    }
}
