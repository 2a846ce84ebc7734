/*
 * Robolectric tests of the "my courses" list. After login, the list holds four courses read from
 * mData. A normal course opens its detail screen by rpid, and its lessons load. The virtual class
 * vc301 opens an H5 page instead, and its image addresses have the server's files/img/ prefix
 * added. Without login, the list shows the server's session-expired message and mData stays null.
 */
package com.ixvitra.edu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.R;
import com.ixvitra.edu.bean.Course;

import org.junit.Test;

public class OrderActivityTest extends AppScreens {

    @Test
    public void myCoursesListsCoursesAndOpensDetail() {
        login("13800138000", "abc123");
        OrderActivity activity = myCourses();
        // The loaded courses are read directly from the activity's field rather than from the
        // views.
        assertEquals(4, activity.mData.size());

        row(activity.findViewById(R.id.rv_order_list), "高一数学思维提升班").performClick();
        Intent intent = started(activity);
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rp101", intent.getStringExtra("rpid"));
        CourseDetailActivity detail = launch(CourseDetailActivity.class, intent);
        RecyclerView lessons = detail.findViewById(R.id.recyclerView_course_item);
        waitUntil(() -> lessons.getAdapter().getItemCount() > 0);
        // The lookup is called only to find the lesson row in the loaded list.
        row(lessons, "指数运算");
    }

    @Test
    public void virtualClassOpensItsPageWithPrefixedImages() {
        login("13800138000", "abc123");
        OrderActivity activity = myCourses();
        Course vc = null;
        // Keeps the last course with rpid vc301. If none is found, vc stays null and the next line
        // throws.
        for (Course c : activity.mData) {
            vc = c.rpid.equals("vc301") ? c : vc;
        }
        // Both the cover and the first tutor's photo must come back as full addresses on the test
        // server.
        assertTrue(vc.cover_url.startsWith(server.baseUrl() + "files/img/"));
        assertTrue(vc.tutorList.get(0).photo.startsWith(server.baseUrl() + "files/img/"));

        row(activity.findViewById(R.id.rv_order_list), vc.name).performClick();
        Intent intent = started(activity);
        assertEquals(H5MainActivity.class.getName(), intent.getComponent().getClassName());
        // The url is the failure message. startsWith allows more query parameters after rpid.
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").startsWith(server.baseUrl() + "index?rpid=vc301"));
    }

    @Test
    public void expiredSessionToastsServerMessage() {
        // No login here, so the request runs with an expired session; MainActivity serves only as
        // the context for the intent.
        MainActivity main = launch(MainActivity.class);
        OrderActivity activity = launch(OrderActivity.class, new Intent(main, OrderActivity.class));
        waitUntil(() -> toast() != null && toast().contains("课程列表获取失败"));
        assertTrue(toast(), toast().contains("登录已失效"));
        // A failed load never assigns the list.
        assertNull(activity.mData);
    }
}
