/*
 * Reads and writes the course table through a DBOpenHelper, which also holds the vod download
 * table. add turns Course fields into a row, and fromCursor turns a row back into a Course. The
 * list queries return null instead of an empty list when nothing matches.
 * findScheduleDownloadFinishCourse uses a subquery on vod to list only courses that have at least
 * one download row with status 3.
 */
package com.ixvitra.edu.download.common;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvitra.edu.ViaxApplication;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.push.common.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CourseDBHelper {

    /**
     * Created lazily by getInstance with the application context; the public constructor can still
     * create separate instances, each with its own open helper.
     */
    private static CourseDBHelper instance;

    public String TABLE_NAME = "course";
    private DBOpenHelper dbOpenHelper;

    public CourseDBHelper(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    public static synchronized CourseDBHelper getInstance() {
        if (instance == null) instance = new CourseDBHelper(ViaxApplication.getContext());
        return instance;
    }

    /**
     * id is not written here, and fromCursor reads it back from the table.
     */
    public void add(Course course) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("rpid", course.rpid);
        values.put("name", course.name);
        values.put("type", course.type);
        values.put("start_time", course.start_time);
        values.put("end_time", course.end_time);
        values.put("total_hours", course.total_hours);
        values.put("class_hourse", course.class_hourse);
        values.put("course_type", course.course_type);
        values.put("course_type_code", course.course_type_code);
        values.put("cover_url", course.cover_url);
        db.insert(TABLE_NAME, null, values);
    }

    public void delete(Integer id) {
        dbOpenHelper.getWritableDatabase().delete(TABLE_NAME, "id=?", new String[]{id.toString()});
    }
    public void delete(String rpid) {
        dbOpenHelper.getWritableDatabase().delete(TABLE_NAME, "rpid=?", new String[]{rpid});
    }

    /**
     * Columns are looked up by name, so any query returning these columns in any order can use
     * this; the final null fills the one constructor argument that has no column in this table.
     */
    private Course fromCursor(Cursor cursor) {
        return new Course(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex("rpid")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("type")),
                cursor.getLong(cursor.getColumnIndex("start_time")),
                cursor.getLong(cursor.getColumnIndex("end_time")),
                cursor.getInt(cursor.getColumnIndex("total_hours")),
                cursor.getInt(cursor.getColumnIndex("class_hourse")),
                cursor.getString(cursor.getColumnIndex("course_type")),
                cursor.getInt(cursor.getColumnIndex("course_type_code")),
                cursor.getString(cursor.getColumnIndex("cover_url")),
                null
        );
    }

    @SuppressLint("Range")
    public List<Course> findAll() {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Stays null unless at least one row is read, so callers must check for null rather than
        // for an empty list.
        List<Course> courseInfos = null;
        String sql = "select * from " + TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                if (courseInfos == null) {
                    courseInfos = new ArrayList<>();
                }
                Course courseInfo = fromCursor(cursor);
                courseInfos.add(courseInfo);
            }
        } finally {
            cursor.close();
        }
        return courseInfos;
    }

    public Course findByRpid(String rpid) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " where rpid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{rpid});
        try {
            // When several rows share an rpid only the first is used; with no row the method falls
            // through to null.
            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * 查找有下载完成录播的课程
     */
    public List<Course> findScheduleDownloadFinishCourse() {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Status 3 is the same value DownloadDBHelper.findByLoadFinish selects. IN tests
        // membership, so each course appears once however many of its downloads match: two
        // finished vod rows with rpid X yield one course X.
        String sql = "select * from " + TABLE_NAME + " where rpid in (select rpid from vod where status=?)";
        Cursor cursor = db.rawQuery(sql, new String[]{"3"});
        List<Course> courseInfos = null;
        try {
            while (cursor.moveToNext()) {
                if (courseInfos == null) {
                    courseInfos = new ArrayList<>();
                }
                Course courseInfo = fromCursor(cursor);
                courseInfos.add(courseInfo);
            }
        } finally {
            cursor.close();
        }
        return courseInfos;
    }

}
