/*
 * Creates and migrates the app's local SQLite database at schema version 2, which holds a
 * notification table, a vod table of video download records and a course table. onCreate builds
 * all three tables for a fresh install. onUpgrade brings a version 1 database up to the same
 * layout by adding the course table and rebuilding the vod table.
 */
package com.ixvitra.edu.push.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    public static final String DB_TABLE_NOTIFICATION = "notification";
    public static final String DB_TABLE_VOD = "vod";
    public static final String DB_TABLE_COURSE = "course";
    public static final String DB_TABLE_COURSEITEM = "course_item";

    public DBOpenHelper(Context context) {
        // The database file name and version 2 are fixed here; when the stored version is lower,
        // the framework calls onUpgrade with the stored value as oldVersion.
        super(context, "ViaX2.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " + DB_TABLE_NOTIFICATION + " (id integer primary key autoincrement," +
                "user_id varchar(64)," + "msg_id varchar(64)," + "title varchar(128)," + "activity varchar(256)," +
                "notificationActionType varchar(512)," + "content text, readed integer," + "update_time varchar(16))");

        // One row per downloaded video: size and downloadSize hold total and fetched amounts,
        // progress is a float, and savePath holds the local file location.
        sqLiteDatabase.execSQL("CREATE TABLE " + DB_TABLE_VOD + " (id integer primary key autoincrement," +
                "rpid varchar(64)," + "rp_name varchar(128)," + "schedule_id varchar(64)," + "schedule_index integer," +
                "name varchar(128)," + "duration integer," + "size integer," + "downloadSize integer," +
                "progress float," + "url varchar(128)," + "savePath varchar(128)," + "status integer)");

        sqLiteDatabase.execSQL("CREATE TABLE " + DB_TABLE_COURSE + " (id integer primary key autoincrement," +
                "rpid varchar(64)," + "name varchar(128)," + "type varchar(64)," + "start_time integer," +
                "end_time integer," + "total_hours integer," + "class_hourse integer," + "course_type varchar(64)," +
                "course_type_code integer," + "cover_url varchar(128))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only version 1 is migrated, so upgrading from any other stored version leaves the
        // existing tables unchanged.
        if (oldVersion == 1) {
            // This statement must stay identical to the course definition in onCreate, so upgraded
            // and freshly created databases end up with the same columns.
            sqLiteDatabase.execSQL("CREATE TABLE " + DB_TABLE_COURSE + " (id integer primary key autoincrement," +
                    "rpid varchar(64)," + "name varchar(128)," + "type varchar(64)," + "start_time integer," +
                    "end_time integer," + "total_hours integer," + "class_hourse integer," + "course_type varchar(64)," +
                    "course_type_code integer," + "cover_url varchar(128))");

            // Dropping first discards every vod row stored under version 1, because CREATE TABLE
            // would fail if the old table were still there.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_VOD);
            sqLiteDatabase.execSQL("CREATE TABLE " + DB_TABLE_VOD + " (id integer primary key autoincrement," +
                    "rpid varchar(64)," + "rp_name varchar(128)," + "schedule_id varchar(64)," + "schedule_index integer," +
                    "name varchar(128)," + "duration integer," + "size integer," + "downloadSize integer," +
                    "progress float," + "url varchar(128)," + "savePath varchar(128)," + "status integer)");
        }
    }
}
