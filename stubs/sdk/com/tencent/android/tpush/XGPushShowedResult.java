/* Stand-in for Tencent's push SDK (TPNS) shown-notification result, written for this project's runs and tests. */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult {
    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final String activity;
    private final int notificationActionType;

    XGPushShowedResult(Intent intent) {
        msgId = intent.getLongExtra(XGPushManager.EXTRA_MSG_ID, 0);
        title = intent.getStringExtra(XGPushManager.EXTRA_TITLE);
        content = intent.getStringExtra(XGPushManager.EXTRA_CONTENT);
        customContent = intent.getStringExtra(XGPushManager.EXTRA_CUSTOM);
        activity = intent.getStringExtra(XGPushManager.EXTRA_ACTIVITY);
        notificationActionType = intent.getIntExtra(XGPushManager.EXTRA_ACTION_TYPE, 0);
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivity() {
        return activity;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    /** The stand-in delivers through one channel, the push service's own (0). */
    public int getPushChannel() {
        // The value is fixed whatever the Intent held, unlike the real SDK, which reports the
        // channel the notification actually came through.
        return 0;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", activity=" + activity + "]";
    }
}
