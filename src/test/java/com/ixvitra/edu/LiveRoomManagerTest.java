/*
 * Checks that LiveRoomManager.enterLiveRoom refuses lessons that are not live. After a password
 * login, refusal calls it for one schedule id, runs the main looper until the callback fires, and
 * joins the failure code with the latest toast text, so one string covers both what the caller
 * hears and what the user sees.
 */
package com.ixvitra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ixvitra.library.common.ViaxCallback;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class LiveRoomManagerTest extends AppScreens {

    /** A lesson not started yet (s1105) or over (s1103) opens no room; the caller hears "0" or "1" to reload. */
    @Test
    public void onlyLiveLessonsOpenTheRoom() {
        login("13800138000", "abc123");
        Activity lessons = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0 课程未开始，请耐心等待", refusal(lessons, "s1105"));
        assertEquals("1 课程已结束", refusal(lessons, "s1103"));
        // A refused lesson must open no room, so the host activity may have started nothing.
        assertNull(started(lessons));
    }

    private static String refusal(Activity context, String scheduleId) {
        final String[] code = new String[1];
        LiveRoomManager.enterLiveRoom(context, scheduleId, "", new ArrayList<>(), "", new ViaxCallback() {
            @Override
            public void onSuccess(Object data) {
                // A success is still recorded as a non-null marker, so the wait ends and the
                // assertion then fails against the expected code.
                code[0] = "entered";
            }

            @Override
            public void onFail(String c, String msg) {
                code[0] = c;
            }
        });
        waitUntil(() -> code[0] != null);
        return code[0] + " " + toast();
    }
}
