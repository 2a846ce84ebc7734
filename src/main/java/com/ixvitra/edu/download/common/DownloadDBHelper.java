/*
 * Keeps one vod row per download in the database opened by DBOpenHelper, with schedule_id as the
 * key for updates and single lookups. add and update write the same twelve fields from a
 * DownloadInfo, and fromCursor maps those plus id back into one. The status column drives the
 * queries: setAllLoadingStop moves rows from 1 to 2, findUnFinishDownload selects 1 or 2, and
 * findByLoadFinish selects 3. Every list query returns null, not an empty list, when no row
 * matches.
 */
package com.ixvitra.edu.download.common;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvitra.edu.push.common.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadDBHelper {

    private static DownloadDBHelper instance;

    public String TABLE_NAME = "vod";
    private DBOpenHelper dbOpenHelper;

    public DownloadDBHelper(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static synchronized DownloadDBHelper getInstance(Context context) {
        if (instance == null) instance = new DownloadDBHelper(context);
        return instance;
    }

    /**
     * A second add with the same schedule_id inserts another row; update and delete(String) then
     * act on all such rows, while findByScheduleId returns just one of them.
     */
    public void add(DownloadInfo downloadInfo) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("rpid", downloadInfo.getRpid());
        values.put("rp_name", downloadInfo.getRpName());
        values.put("schedule_id", downloadInfo.getScheduleId());
        values.put("schedule_index", downloadInfo.getScheduleIndex());
        values.put("name", downloadInfo.getName());
        values.put("duration", downloadInfo.getDuration());
        values.put("size", downloadInfo.getSize());
        values.put("downloadSize", downloadInfo.getDownloadSize());
        values.put("progress", downloadInfo.getProgress());
        values.put("savePath", downloadInfo.getSavePath());
        values.put("url", downloadInfo.getUrl());
        values.put("status", downloadInfo.getStatus());

        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Returns true when at least one row was removed.
     */
    public boolean delete(Integer id) {
        int i = dbOpenHelper.getWritableDatabase().delete(TABLE_NAME, "id=?", new String[]{id.toString()});
        return i > 0;
    }

    /**
     * 删除课程下载记录
     * @param scheduleId 课程下载记录
     */
    public boolean delete(String scheduleId) {
        // Removes every row with this schedule id and returns false when there was none.
        int i = dbOpenHelper.getWritableDatabase().delete(TABLE_NAME, "schedule_id=?", new String[]{scheduleId});
        return i > 0;
    }

    /**
     * Rows are matched by schedule_id, so the id column is left unchanged. If no row has this
     * schedule id, nothing is written.
     */
    public void update(DownloadInfo downloadInfo) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("rpid", downloadInfo.getRpid());
        values.put("rp_name", downloadInfo.getRpName());
        values.put("schedule_id", downloadInfo.getScheduleId());
        values.put("schedule_index", downloadInfo.getScheduleIndex());
        values.put("name", downloadInfo.getName());
        values.put("duration", downloadInfo.getDuration());
        values.put("size", downloadInfo.getSize());
        values.put("downloadSize", downloadInfo.getDownloadSize());
        values.put("progress", downloadInfo.getProgress());
        values.put("savePath", downloadInfo.getSavePath());
        values.put("url", downloadInfo.getUrl());
        values.put("status", downloadInfo.getStatus());

        db.update(TABLE_NAME, values, "schedule_id=?", new String[]{downloadInfo.getScheduleId() + ""});

    }

    /**
     * Rows with status 1 become 2, and other statuses are left as they are; findUnFinishDownload
     * still returns these rows afterwards because it selects both values.
     */
    public void setAllLoadingStop() {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", 2);
        db.update(TABLE_NAME, values, "status=?", new String[]{"1"});
    }

    /**
     * Columns are resolved by name, so this works for any query whose result includes these
     * thirteen columns, in any order.
     */
    private DownloadInfo fromCursor(Cursor cursor) {
        return new DownloadInfo(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex("rpid")),
                cursor.getString(cursor.getColumnIndex("rp_name")),
                cursor.getString(cursor.getColumnIndex("schedule_id")),
                cursor.getInt(cursor.getColumnIndex("schedule_index")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getInt(cursor.getColumnIndex("duration")),
                cursor.getInt(cursor.getColumnIndex("size")),
                cursor.getInt(cursor.getColumnIndex("downloadSize")),
                cursor.getFloat(cursor.getColumnIndex("progress")),
                cursor.getString(cursor.getColumnIndex("savePath")),
                cursor.getString(cursor.getColumnIndex("url")),
                cursor.getInt(cursor.getColumnIndex("status"))
        );
    }

    @SuppressLint("Range")
    public List<DownloadInfo> findAll() {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Stays null until the first row is read.
        List<DownloadInfo> videoInfos = null;
        // The column list is a single string with commas inside it; query joins the array into the
        // SELECT list, so the result has the same columns as listing each name separately.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id,rpid,rp_name,schedule_id,schedule_index,name,duration,size,downloadSize,progress,savePath,url,status"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (videoInfos == null) {
                    videoInfos = new ArrayList<>();
                }
                DownloadInfo downloadInfo = fromCursor(cursor);
                videoInfos.add(downloadInfo);
            }
        } finally {
            cursor.close();
        }
        return videoInfos;
    }

    public List<DownloadInfo> findByRpid(String rpid) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        List<DownloadInfo> videoInfos = null;
        // Selects every download that belongs to one course rpid.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id,rpid,rp_name,schedule_id,schedule_index,name,duration,size,downloadSize,progress,savePath,url,status"},
                "rpid=?", new String[]{rpid}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (videoInfos == null) {
                    videoInfos = new ArrayList<>();
                }
                DownloadInfo downloadInfo = fromCursor(cursor);
                videoInfos.add(downloadInfo);
            }
        } finally {
            cursor.close();
        }
        return videoInfos;
    }

    public DownloadInfo findByScheduleId(String scheduleId) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // The limit "1" lets at most one row come back.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id,rpid,rp_name,schedule_id,schedule_index,name,duration,size,downloadSize," +
                        "progress,savePath,url,status"},
                "schedule_id=?", new String[]{scheduleId}, null, null, null, "1");
        try {
            // The loop returns on its first pass, so it acts as an if, and an empty cursor leads
            // to null.
            while (cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public List<DownloadInfo> findUnFinishDownload() {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        List<DownloadInfo> videoInfos = null;
        // Selects rows with status 1 or 2, both bound as text parameters.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id,rpid,rp_name,schedule_id,schedule_index,name,duration,size,downloadSize,progress,savePath,url,status"},
                "status=? or status=?", new String[]{"1", "2"}, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (videoInfos == null) {
                    videoInfos = new ArrayList<>();
                }
                DownloadInfo downloadInfo = fromCursor(cursor);
                videoInfos.add(downloadInfo);
            }
        } finally {
            cursor.close();
        }
        return videoInfos;
    }

    public List<DownloadInfo> findByLoadFinish() {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Selects status 3, the same value CourseDBHelper uses to find courses with finished
        // downloads.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id,rpid,rp_name,schedule_id,schedule_index,name,duration,size,downloadSize,progress,savePath,url,status"},
                "status=?", new String[]{"3"}, null, null, null, null);
        List<DownloadInfo> videoInfos = null;
        try {
            while (cursor.moveToNext()) {
                if (videoInfos == null) {
                    videoInfos = new ArrayList<>();
                }
                DownloadInfo downloadInfo = fromCursor(cursor);
                videoInfos.add(downloadInfo);
            }
        } finally {
            cursor.close();
        }
        return  videoInfos;
    }

    /**
     * Combines an rpid filter with a single status, and the int is converted to text for binding,
     * so status 3 binds "3". Returns null when no row matches.
     */
    public List<DownloadInfo> find(String rpid, int status) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id,rpid,rp_name,schedule_id,schedule_index,name,duration,size,downloadSize,progress,savePath,url,status"},
                "rpid=? and status=?", new String[]{rpid, status+""}, null, null, null, null);
        List<DownloadInfo> videoInfos = null;
        try {
            while (cursor.moveToNext()) {
                if (videoInfos == null) {
                    videoInfos = new ArrayList<>();
                }
                DownloadInfo downloadInfo = fromCursor(cursor);
                videoInfos.add(downloadInfo);
            }
        } finally {
            cursor.close();
        }
        return  videoInfos;
    }


}
