/*
 * Plain holder for one stored push message. The push code fills it before
 * NotificationService.save, and NotificationService's queries rebuild it column by column. The
 * fields are public and only some have accessors, so most code reads and writes them directly.
 */
package com.ixvitra.edu.push;

/**
 * 一条推送消息，对应 notification 表的一行。
 */
public class XGNotification {
    /**
     * Set only when a row is read back by NotificationService.query. save never writes it, so the
     * table assigns it, and getNewerData and the id-descending order compare it.
     */
    public int id;
    public String user_id;
    public long msg_id;
    public String title;
    public String activity;
    public int notificationActionType;
    public String content;
    /** 0 未读，1 已读 */
    public int readed;
    /** yyyy-MM-dd HH:mm:ss */
    public String update_time;

    public int getId() {
        return id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setNotificationActionType(int notificationActionType) {
        this.notificationActionType = notificationActionType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
