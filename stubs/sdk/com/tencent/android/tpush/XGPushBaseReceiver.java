/*
 * Stand-in for Tencent's push SDK (TPNS) receiver base class, written for this project's runs and tests.
 * It turns the SDK's broadcasts (sent by XGPushManager) into the callbacks a subclass overrides.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    /**
     * This stub's onReceive calls only the text, showed, register and clicked callbacks.
     * Unregister, tag, account and attribute results never reach a subclass from here, unlike the
     * SDK, which reports those operations through them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(XGPushManager.EXTRA_TYPE);
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            if (XGPushManager.TYPE_TEXT.equals(type)) {
                onTextMessage(context, new XGPushTextMessage(intent));
            } else if (XGPushManager.TYPE_SHOWED.equals(type)) {
                onNotificationShowedResult(context, new XGPushShowedResult(intent));
            }
        } else if (XGPushManager.ACTION_FEEDBACK.equals(intent.getAction())) {
            if (XGPushManager.TYPE_REGISTER.equals(type)) {
                onRegisterResult(context, intent.getIntExtra(XGPushManager.EXTRA_ERROR, 0), new XGPushRegisterResult(intent));
            } else if (XGPushManager.TYPE_CLICKED.equals(type)) {
                XGPushClickedResult result = new XGPushClickedResult(intent);
                // A tap opens the notification's activity, as the push service does.
                if (result.getActionType() == NotificationAction.clicked.getType() && result.getActivityName() != null) {
                    context.startActivity(new Intent().setClassName(context, result.getActivityName())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                onNotificationClickedResult(context, result);
            }
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);
}
