/* Stand-in for Tencent's push SDK (TPNS) notification-tap result, written for this project's runs and tests. */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
    /**
     * msgId, title and content are read but exposed only in toString here. The SDK's class also
     * offers getters for them.
     */
    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final String activityName;
    private final int actionType;

    XGPushClickedResult(Intent intent) {
        msgId = intent.getLongExtra(XGPushManager.EXTRA_MSG_ID, 0);
        title = intent.getStringExtra(XGPushManager.EXTRA_TITLE);
        content = intent.getStringExtra(XGPushManager.EXTRA_CONTENT);
        customContent = intent.getStringExtra(XGPushManager.EXTRA_CUSTOM);
        activityName = intent.getStringExtra(XGPushManager.EXTRA_ACTIVITY);
        actionType = intent.getIntExtra(XGPushManager.EXTRA_ACTION_TYPE, NotificationAction.clicked.getType());
    }

    /** NotificationAction.clicked or .delete, as getType(). */
    public int getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivityName() {
        return activityName;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", actionType=" + actionType + "]";
    }
}
