/*
 * Stand-in for Tencent's push SDK (TPNS, com.tencent.android.tpush), written for this project's runs and tests.
 * It plays both the SDK in the app and, through pushTextMessage/pushNotification, the push service that
 * delivers to a registered device.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    static final String EXTRA_TYPE = "xg.type";
    static final String TYPE_TEXT = "text";
    static final String TYPE_SHOWED = "showed";
    static final String TYPE_REGISTER = "register";
    static final String TYPE_CLICKED = "clicked";
    static final String EXTRA_MSG_ID = "xg.msgId";
    static final String EXTRA_TITLE = "xg.title";
    static final String EXTRA_CONTENT = "xg.content";
    static final String EXTRA_CUSTOM = "xg.custom";
    static final String EXTRA_ACTIVITY = "xg.activity";
    static final String EXTRA_ACTION_TYPE = "xg.actionType";
    static final String EXTRA_TOKEN = "xg.token";
    static final String EXTRA_ERROR = "xg.error";
    /** The only notification action this stand-in sets: open an activity of the app. */
    static final int ACTION_TYPE_ACTIVITY = 1;

    private static final String PREFS = "xg_push_standin";
    private static final String KEY_TOKEN = "token";
    private static final String CHANNEL = "xg_push";
    private static long sLastMsgId;

    /**
     * Registers this device: the token, made once and then kept, comes through the callback on the
     * main thread, and the receiver gets onRegisterResult.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(deviceToken, 0);
                }
                app.sendBroadcast(intent(app, ACTION_FEEDBACK, TYPE_REGISTER)
                        .putExtra(EXTRA_TOKEN, deviceToken).putExtra(EXTRA_ERROR, 0));
            }
        });
    }

    /** The SDK counts activity use here; the stand-in keeps no statistics. */
    public static void onActivityStoped(Activity activity) {
    }

    /**
     * Push service side, for runs: sends a pass-through message to the device registered with token;
     * the app's receiver gets onTextMessage. False when no device here holds that token.
     */
    public static boolean pushTextMessage(Context context, String token, String title, String content) {
        Context app = context.getApplicationContext();
        if (!isRegistered(app, token)) {
            return false;
        }
        app.sendBroadcast(intent(app, ACTION_PUSH_MESSAGE, TYPE_TEXT)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_CONTENT, content));
        return true;
    }

    /**
     * Push service side, for runs: shows a notification on the device registered with token (tapping it
     * opens the app's launcher activity) and the receiver gets onNotificationShowedResult. Returns the
     * message id, or -1 when no device here holds that token.
     */
    public static long pushNotification(Context context, String token, String title, String content,
                                        String customContent) {
        Context app = context.getApplicationContext();
        if (!isRegistered(app, token)) {
            return -1;
        }
        long msgId = nextMsgId();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ComponentName activity = launch == null ? null : launch.getComponent();
        Intent showed = intent(app, ACTION_PUSH_MESSAGE, TYPE_SHOWED)
                .putExtra(EXTRA_MSG_ID, msgId).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_CUSTOM, customContent).putExtra(EXTRA_ACTION_TYPE, ACTION_TYPE_ACTIVITY)
                .putExtra(EXTRA_ACTIVITY, activity == null ? null : activity.getClassName());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, CHANNEL);
        } else {
            builder = new Notification.Builder(app);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(feedback(app, showed, NotificationAction.clicked, (int) msgId))
                .setDeleteIntent(feedback(app, showed, NotificationAction.delete, -(int) msgId));
        nm.notify((int) msgId, builder.build());
        app.sendBroadcast(showed);
        return msgId;
    }

    private static PendingIntent feedback(Context app, Intent showed, NotificationAction action, int requestCode) {
        Intent click = new Intent(showed).setAction(ACTION_FEEDBACK).putExtra(EXTRA_TYPE, TYPE_CLICKED)
                .putExtra(EXTRA_ACTION_TYPE, action.getType());
        return PendingIntent.getBroadcast(app, requestCode, click, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static boolean isRegistered(Context app, String token) {
        return token != null
                && token.equals(app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null));
    }

    private static synchronized long nextMsgId() {
        sLastMsgId = Math.max(sLastMsgId + 1, System.currentTimeMillis() / 1000);
        return sLastMsgId;
    }

    /** Broadcasts reach only this app's receivers, as the SDK's do. */
    private static Intent intent(Context app, String action, String type) {
        return new Intent(action).setPackage(app.getPackageName()).putExtra(EXTRA_TYPE, type);
    }
}
