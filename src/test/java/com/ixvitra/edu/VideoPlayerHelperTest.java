/*
 * Tests the VC video path from a course's web page. vcCoursePage opens the course from my courses
 * and takes the object the page registered as its JavaScript interface. The tests call
 * watchVCVideoWithId on that object, as the page's buttons would. A known id starts
 * VodPlayerActivity with the lesson's title and a loaded duration, while an unknown id shows the
 * server's message and starts nothing.
 */
package com.ixvitra.edu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.ixvitra.edu.ui.activity.H5JsInterface;
import com.ixvitra.edu.ui.activity.H5MainActivity;
import com.ixvitra.edu.ui.activity.OrderActivity;
import com.ixvitra.vodlib.VodPlayerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class VideoPlayerHelperTest extends AppScreens {

    /** My courses → the VC course's page; its JS object "android", which the page's buttons call. */
    private static H5JsInterface vcCoursePage() {
        OrderActivity courses = myCourses();
        row(courses.findViewById(R.id.rv_order_list), "古诗词精讲").performClick();
        H5MainActivity page = launch(H5MainActivity.class, started(courses));
        WebView web = page.findViewById(R.id.web_view);
        // The shadow returns the object registered under that name; the cast fails if another type
        // was registered.
        return (H5JsInterface) shadowOf(web).getJavascriptInterface("android");
    }

    @Test
    public void vcVideoFromThePagePlays() {
        login("13800138000", "abc123");
        vcCoursePage().watchVCVideoWithId("p3011", 1);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The player's intent is read from the application's shadow, not from the page activity's.
        waitUntil(() -> app.peekNextStartedActivity() != null);
        VodPlayerActivity player = launch(VodPlayerActivity.class, app.getNextStartedActivity());
        assertEquals("第1课 春晓", ((TextView) player.findViewById(com.ixvitra.vodlib.R.id.superplayer_tv_title)).getText().toString());
        // A duration other than 00:00 shows the player has read the video's length.
        waitUntil(() -> !((TextView) player.findViewById(com.ixvitra.vodlib.R.id.superplayer_tv_duration)).getText().toString().equals("00:00"));
    }

    @Test
    public void unknownVideoToastsServerMessage() {
        login("13800138000", "abc123");
        vcCoursePage().watchVCVideoWithId("p9999", 1);
        waitUntil(() -> "视频不存在".equals(toast()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
