/*
 * Keeps each user's push messages in the notification table through one shared instance that holds
 * a DBOpenHelper. save inserts a message as unread. The count, page, all and newer queries each
 * filter by user_id and go through two private helpers: count for a single number, and query for
 * turning rows into XGNotification objects. Lists come back ordered by id descending, and
 * setAllDataRead turns readed from 0 to 1 for one user.
 */
package com.ixvitra.edu.push.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvitra.edu.push.XGNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the "notification" table: each user's push messages, newest (highest id) first.
 */
public class NotificationService {

    private static NotificationService instance;

    private final Context context;
    private final DBOpenHelper dbOpenHelper;

    private NotificationService(Context context) {
        this.context = context;
        dbOpenHelper = new DBOpenHelper(context);
    }

    /** One instance per application. */
    public static synchronized NotificationService getInstance(Context context) {
        // Keeping the application context rather than the caller's Activity stops the shared
        // instance from holding on to a finished screen.
        Context app = context.getApplicationContext();
        // A different application context replaces the instance along with its DBOpenHelper;
        // callers that kept the old instance go on using the old helper.
        if (instance == null || instance.context != app) {
            instance = new NotificationService(app);
        }
        return instance;
    }

    /** Stored as unread. */
    public void save(XGNotification notification) {
        ContentValues values = new ContentValues();
        // id is not put, so the table assigns it on insert.
        values.put("user_id", notification.user_id);
        values.put("msg_id", notification.msg_id);
        values.put("title", notification.title);
        values.put("activity", notification.activity);
        values.put("notificationActionType", notification.notificationActionType);
        values.put("content", notification.content);
        // Each insert starts unread whatever notification.readed holds; setAllDataRead later sets
        // it to 1.
        values.put("readed", 0);
        values.put("update_time", notification.update_time);
        dbOpenHelper.getWritableDatabase().insert(DBOpenHelper.DB_TABLE_NOTIFICATION, null, values);
    }

    public int getCount(String userId) {
        return count("SELECT COUNT(*) FROM notification WHERE user_id=?", userId);
    }

    public int getUnreadCount(String userId) {
        return count("SELECT COUNT(*) FROM notification WHERE user_id=? AND readed=0", userId);
    }

    /** Page (from 1) of lineSize messages of the user. */
    public List<XGNotification> getScrollData(int page, int lineSize, String userId) {
        // OFFSET is (page - 1) * lineSize, so page 3 with lineSize 10 skips 20 rows and returns
        // rows 21 to 30 in id-descending order.
        return query("SELECT * FROM notification WHERE user_id=? ORDER BY id DESC LIMIT ? OFFSET ?",
                userId, String.valueOf(lineSize), String.valueOf((page - 1) * lineSize));
    }

    public List<XGNotification> getAllData(String userId) {
        return query("SELECT * FROM notification WHERE user_id=? ORDER BY id DESC", userId);
    }

    /** The user's messages stored after the one with this id. */
    public List<XGNotification> getNewerData(int id, String userId) {
        // Given the id of the newest message a list already shows, it returns only those stored
        // since then, still newest first.
        return query("SELECT * FROM notification WHERE id>? AND user_id=? ORDER BY id DESC", String.valueOf(id), userId);
    }

    public void setAllDataRead(String userId) {
        ContentValues values = new ContentValues();
        values.put("readed", 1);
        // Only this user's rows that are still at 0 are touched; other users' messages keep their
        // state.
        dbOpenHelper.getWritableDatabase().update(DBOpenHelper.DB_TABLE_NOTIFICATION, values,
                "user_id=? AND readed=0", new String[]{userId});
    }

    private int count(String sql, String userId) {
        try (Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{userId})) {
            // COUNT(*) yields one row; the 0 fallback only covers an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private List<XGNotification> query(String sql, String... args) {
        List<XGNotification> list = new ArrayList<>();
        // try-with-resources closes the cursor even when a column read throws part way through.
        try (Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                XGNotification n = new XGNotification();
                // Columns are looked up by name, so SELECT * maps correctly whatever order the
                // table declares them in.
                n.id = cursor.getInt(cursor.getColumnIndex("id"));
                n.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                n.msg_id = cursor.getLong(cursor.getColumnIndex("msg_id"));
                n.title = cursor.getString(cursor.getColumnIndex("title"));
                n.activity = cursor.getString(cursor.getColumnIndex("activity"));
                n.notificationActionType = cursor.getInt(cursor.getColumnIndex("notificationActionType"));
                n.content = cursor.getString(cursor.getColumnIndex("content"));
                n.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                n.update_time = cursor.getString(cursor.getColumnIndex("update_time"));
                list.add(n);
            }
        }
        return list;
    }
}
