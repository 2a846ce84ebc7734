/*
 * Tests the My tab of MainActivity against the test server. It signs in, clears the cached user,
 * stores the help page address and opens the tab, then waits for the profile's real name to
 * appear. It then taps each row in turn and checks which activity that row starts. Last, it checks
 * the help link's query, first with the profile cached and again after the cache is cleared, and
 * tears the activity down.
 */
package com.ixvitra.edu.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.ixvitra.edu.ui.activity.H5MainActivity;
import com.ixvitra.edu.ui.activity.MainActivity;
import com.ixvitra.edu.ui.activity.OrderActivity;
import com.ixvitra.edu.ui.activity.SettingActivity;
import com.ixvitra.edu.ui.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainMyFragmentTest extends AppScreens {

    @Test
    public void myTabShowsServerProfileAndOpensItsRows() {
        login("13800138000", "abc123");
        // With no cached user at the start, the name checked below can only come from the profile
        // the tab loads from the server.
        LoginManager.setUserInfo(null);
        // the help page's address, as the splash stores it from the app's metadata
        SafeSharePreferenceUtil.saveString("tugecao", server.baseUrl() + "pages/help.html");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.imagetab)).getChildAt(2).performClick();
        waitUntil(() -> main.findViewById(R.id.tv_real_name) != null);
        waitUntil(() -> "小航同学".equals(((TextView) main.findViewById(R.id.tv_real_name)).getText().toString()));

        main.findViewById(R.id.img_header).performClick();
        // next(main) takes the next intent main started, so each click must start exactly one
        // activity for the later checks to line up with their rows.
        assertEquals(UserInfoActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.layout_order).performClick();
        assertEquals(OrderActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.layout_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.layout_help).performClick();
        Intent help = next(main);
        assertEquals(H5MainActivity.class.getName(), help.getComponent().getClassName());
        // The help address gets openid, nickname and avatar appended. The last two pass through
        // Uri.encode, so the non-ASCII name and any reserved characters in the avatar address are
        // percent-escaped.
        assertEquals(server.baseUrl() + "pages/help.html?openid=10001&nickname=" + Uri.encode("小航同学") + "&avatar="
                + Uri.encode(LoginManager.getUserInfo().avatar), help.getStringExtra("url"));
        LoginManager.setUserInfo(null); // no cached user, as when the profile request failed
        main.findViewById(R.id.layout_help).performClick();
        // openid stays 10001 while nickname and avatar are empty, so the openid does not come from
        // the cached user info.
        assertEquals(server.baseUrl() + "pages/help.html?openid=10001&nickname=&avatar=", next(main).getStringExtra("url"));
        controller.pause().stop().destroy();
    }
}
