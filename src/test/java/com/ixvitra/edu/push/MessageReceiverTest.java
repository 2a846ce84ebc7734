/*
 * Robolectric tests of push handling. A device registers through PushManager, login must store its
 * token on the server for the user, and pass-through messages sent with XGPushManager are handled
 * by their type field. A type 0 message is stored as a notification for its user and counted as
 * unread. A type 1 message logs out a signed-in user and shows a dialog leading to login, but
 * shows nothing when already logged out. push sends to the token the server holds for the user, so
 * registration and login must come before it.
 */
package com.ixvitra.edu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.PushManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.RunningApp;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.ixvitra.edu.login.LoginSMSActivity;
import com.ixvitra.edu.push.common.NotificationService;
import com.ixvitra.edu.ui.activity.MainActivity;
import com.ixvitra.edu.ui.activity.SplashActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class MessageReceiverTest extends RunningApp {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The push service delivers a pass-through message to the device the server knows for the user. */
    private void push(String userId, String json) {
        assertTrue(XGPushManager.pushTextMessage(app, server.pushToken(userId), null, json));
        // A condition that is already true is used only so that pending work runs and the message
        // is handled before the caller asserts on it.
        waitUntil(() -> true);
    }

    private static String deviceToken() {
        // An empty string means the device has no push token yet.
        return SafeSharePreferenceUtil.getString(LoginManager.KEY_PUSH_TOKEN, "");
    }

    private static void registerDevice() {
        PushManager.init();
        // Registration is asynchronous, so the stored token is polled until it appears.
        waitUntil(() -> !deviceToken().isEmpty());
    }

    @Test
    public void registeredDeviceGetsTheUsersPushStored() {
        launch(SplashActivity.class);
        // Consent starts the push registration.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_agree).performClick();
        // Consent on the splash dialog starts registration, which is awaited before login so the
        // token can go to the server.
        waitUntil(() -> !deviceToken().isEmpty());
        login("13800138000", "abc123");
        // Login must send the device token, so the server then holds the same value for user
        // 10001.
        assertEquals(deviceToken(), server.pushToken("10001"));

        push("10001", "{\"type\":0,\"data\":{\"title\":\"上课提醒\",\"message\":\"今晚七点上课\",\"send_time\":1700000000000}}");
        List<XGNotification> stored = NotificationService.getInstance(app).getAllData("10001");
        // One pushed message gives one stored row for that user and one unread.
        assertEquals(1, stored.size());
        assertEquals("上课提醒", stored.get(0).getTitle());
        assertEquals("今晚七点上课", stored.get(0).getContent());
        assertEquals(1, NotificationService.getInstance(app).getUnreadCount("10001"));
    }

    @Test
    public void kickPushLogsOutAndTheDialogLeadsToLogin() {
        registerDevice();
        login("13800138000", "abc123");
        // MainActivity is set up so the kick dialog has an activity to show on and to finish
        // afterwards.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        push("10001", "{\"type\":1}");
        assertFalse(LoginManager.isLogin());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("您的账号已在其他设备上登录"));

        // The positive button finishes main and starts the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> main.get().isFinishing());
        Intent login = started(main.get());
        assertEquals(LoginSMSActivity.class.getName(), login.getComponent().getClassName());
        launch(LoginSMSActivity.class, login);
        main.destroy();
    }

    @Test
    public void kickWhileLoggedOutShowsNothing() {
        registerDevice();
        login("13800138000", "abc123");
        LoginManager.logOut(null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The latest dialog before the push, possibly null; getting the same object back
        // afterwards means no new dialog was shown.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        push("10001", "{\"type\":1}");
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        main.destroy();
    }
}
