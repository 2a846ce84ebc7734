/*
 * Robolectric test of the push message list. push() sends a type-0 text message through
 * XGPushManager to the device token the test server holds for user 10001. That JSON payload holds
 * a title, the message and the current time in milliseconds as send_time. The test needs a set
 * order of calls: push setup and a stored push token first, then login, one message before the
 * list opens, and one while it is open.
 */
package com.ixvitra.edu.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.PushManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.RunningApp;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.ixvitra.edu.push.common.NotificationService;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushMsgActivityTest extends RunningApp {

    private final Context app = RuntimeEnvironment.getApplication();

    private void push(String message) {
        // The payload is built by string joining, so the message is put in without JSON escaping.
        XGPushManager.pushTextMessage(app, server.pushToken("10001"), null,
                "{\"type\":0,\"data\":{\"title\":\"提醒\",\"message\":\"" + message + "\",\"send_time\":"
                        + System.currentTimeMillis() + "}}");
        waitUntil(() -> true);
    }

    @Test
    public void pushesWhileListOpenGoOnTopAndAreRead() {
        PushManager.init();
        // Waits until push setup has stored a device token, before login and before any message is
        // sent.
        waitUntil(() -> !SafeSharePreferenceUtil.getString(LoginManager.KEY_PUSH_TOKEN, "").isEmpty());
        login("13800138000", "abc123");
        // Sent before the list screen exists, so the list must load it as an earlier message.
        push("旧消息");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<PushMsgActivity> list = Robolectric.buildActivity(PushMsgActivity.class,
                new Intent(main.get(), PushMsgActivity.class)).setup();

        push("新消息");
        RecyclerView rv = list.get().findViewById(R.id.rv_msg_list);
        // The message pushed while the list is open is added as a new row, to make two rows, with
        // the newest first.
        waitUntil(() -> rv.getChildCount() == 2);
        assertEquals("新消息", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("旧消息", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
        // A notification shown by the push service adds no row; the list stays as it is.
        XGPushManager.pushNotification(app, server.pushToken("10001"), "通知", "请查看", null);
        // Gives the notification a turn to be handled before the row count is read again.
        waitUntil(() -> true);
        assertEquals(2, rv.getChildCount());
        assertEquals("新消息", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // With the list open, the messages for user 10001 count as read.
        assertEquals(0, NotificationService.getInstance(app).getUnreadCount("10001"));
        list.destroy();
        main.destroy();
    }
}
