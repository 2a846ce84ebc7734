package com.ixvitra.edu.push.common;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBOpenHelperTest {

    @Test
    public void upgradeFromVersionOneAddsCourseTableAndKeepsNotifications() {
        DBOpenHelper helper = new DBOpenHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO notification (user_id, title, readed) VALUES ('u1', 't', 0)");
        db.execSQL("DROP TABLE course");
        helper.onUpgrade(db, 1, 2);
        db.execSQL("INSERT INTO course (rpid, name) VALUES ('r1', 'c')");
        assertEquals(1, db.rawQuery("SELECT * FROM notification", null).getCount());
        assertEquals(1, db.rawQuery("SELECT * FROM course", null).getCount());
    }
}
