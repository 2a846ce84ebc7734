/*
 * Robolectric tests of the about screen and the H5 page it can open. Each test logs in first, and
 * then clicks or calls the page's script bridge, reading the intents each screen starts instead of
 * following them. The first test keeps a built MainActivity alive so that closing the
 * close-account page has a main screen to return to; that main screen then starts the login
 * screen. The second test drives the bridge directly to start the video player, raise a toast and
 * finish the page.
 */
package com.ixvitra.edu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.ixvitra.edu.login.LoginSMSActivity;
import com.ixvitra.vodlib.VodPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

public class AboutActivityTest extends AppScreens {

    /** The object the page's script reaches as window.android. */
    private static H5JsInterface bridge(H5MainActivity page) {
        // The WebView's shadow hands back whatever object the page registered for its script under
        // the name "android". The cast holds only while H5MainActivity registers an H5JsInterface
        // there.
        return (H5JsInterface) shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("android");
    }

    @Test
    public void aboutOpensAgreementsAndCloseAccountPage() throws Exception {
        login("13800138000", "abc123");
        // Stored before the about screen is launched, so its click can read it. The assertion
        // below expects exactly this value in the intent, with nothing added.
        SafeSharePreferenceUtil.saveString("s_privacy_agreement", server.baseUrl() + "pages/privacy.html");
        // Built before the about screen and kept running to the end, because closing the logout
        // page must reach this instance; its started intents are read after the bridge call.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AboutActivity about = launch(AboutActivity.class);
        about.findViewById(R.id.layout_privacy_agreement).performClick();
        // The click only records an intent on the about screen; reading it checks the url and
        // title extras without opening the page.
        Intent privacy = next(about);
        assertEquals(server.baseUrl() + "pages/privacy.html", privacy.getStringExtra("url"));
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        about.findViewById(R.id.layout_use_agreement).performClick();
        assertEquals("使用协议", next(about).getStringExtra("title"));

        about.findViewById(R.id.btn_unregist_account).performClick();
        // The recorded intent is really launched here, so the WebView loads and its bridge gets
        // registered.
        H5MainActivity page = launch(H5MainActivity.class, next(about));
        String loaded = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The logout address carries the logged-in phone number and the current token as userid.
        assertEquals(server.baseUrl() + "logout?phone=13800138000&userid=" + LoginManager.getToken(), loaded);
        // A real HTTP request to the test server confirms the loaded address is served.
        assertEquals(200, ((HttpURLConnection) new URL(loaded).openConnection()).getResponseCode());
        assertEquals(View.GONE, page.findViewById(R.id.layout_title_bar).getVisibility());
        // the page's button: back to the main screen, which logs out to the login screen (last started first)
        bridge(page).close("");
        // Each screen is asked separately: main started the login screen, and the page started
        // main.
        assertEquals(LoginSMSActivity.class.getName(), next(main.get()).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), next(page).getComponent().getClassName());
        assertFalse(LoginManager.isLogin());
        main.destroy();
    }

    @Test
    public void bridgeClosesThePageAndPlaysVideos() {
        login("13800138000", "abc123");
        AboutActivity about = launch(AboutActivity.class);
        // The intent is recorded on the about screen and then launched, as in the first test.
        H5MainActivity.startH5Page(about, server.baseUrl() + "index?rpid=vc301", "课程");
        H5MainActivity page = launch(H5MainActivity.class, next(about));
        // Lesson p3011 has a video, so the player is started right away; p3014 instead raises a
        // toast some time later, which is why the next check polls.
        bridge(page).watchVCVideoWithId("p3011", 1);
        assertEquals(VodPlayerActivity.class.getName(), next(page).getComponent().getClassName());
        bridge(page).watchVCVideoWithId("p3014", 1);
        waitUntil(() -> "视频暂未更新".equals(toast()));
        // Unlike close("") in the other test, the no-argument call is only checked to finish the
        // page.
        bridge(page).close();
        assertTrue(page.isFinishing());
    }
}
