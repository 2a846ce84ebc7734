/* Stand-in for Tencent's push SDK (TPNS) notification actions, written for this project's runs and tests. */
package com.tencent.android.tpush;

public enum NotificationAction {
    clicked(0), delete(2);

    private final int type;

    NotificationAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
