/*
 * Drives the settings screen through a logged-in test account and checks where each action leads:
 * logging out, a session taken by a sign-in elsewhere, and the individual rows. Each test logs in,
 * launches SettingActivity and clicks views by id. It then checks the next started intent, a
 * toast, or the views of a fresh launch.
 */
package com.ixvitra.edu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.ViaxApplication;
import com.ixvitra.edu.login.LoginSMSActivity;
import com.ixvitra.edu.login.PasswordForgetActivity;
import com.ixvitra.edu.network.image.GlideCache;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class SettingActivityTest extends AppScreens {

    /**
     * Reads a TextView's current text by id; the cast fails if the id stops pointing at a
     * TextView.
     */
    private static String text(SettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void logoutReturnsToLogin() {
        login("13900139000", "sun2024");
        SettingActivity s = launch(SettingActivity.class);
        s.findViewById(R.id.btn_logout).performClick();
        // Logout must reopen the SMS login screen with FLAG_ACTIVITY_CLEAR_TASK set, so no earlier
        // screen stays below it, and must clear the login state.
        Intent intent = next(s);
        assertEquals(LoginSMSActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(LoginManager.isLogin());
    }

    @Test
    public void sessionTakenElsewhereForcesLogin() {
        login("13900139000", "sun2024");
        server.signInElsewhere("13900139000");
        // The server now treats another sign-in as holding this account, so just opening settings
        // must send the user to login, clear the login state and finish the screen.
        SettingActivity s = launch(SettingActivity.class);
        assertEquals(LoginSMSActivity.class.getName(), next(s).getComponent().getClassName());
        assertFalse(LoginManager.isLogin());
        assertTrue(s.isFinishing());
    }

    @Test
    public void settingsRowsWork() throws Exception {
        login("13900139000", "sun2024");
        // Glide outlives a test in this JVM; a phone's process starts it with its own cache folder
        Glide.tearDown();
        // Writes 2048 zero bytes into the image cache folder; 2048 / 1024 gives the 2.00KB the
        // screen is expected to show before clearing.
        try (FileOutputStream out = new FileOutputStream(new File(GlideCache.getStorageDirectory(
                ViaxApplication.getContext()), "cached"))) {
            out.write(new byte[2048]);
        }
        SettingActivity s = launch(SettingActivity.class);
        // The account number is shown with its middle four digits masked.
        assertEquals("139****9000", text(s, R.id.tv_account));
        assertFalse(text(s, R.id.tv_ver_name).isEmpty());
        assertEquals("2.00KB", text(s, R.id.tv_cache_size));
        s.findViewById(R.id.layout_clear_cache).performClick();
        // Clearing completes later, so the test polls until the size reads 0B instead of asserting
        // right away.
        waitUntil(() -> "0B".equals(text(s, R.id.tv_cache_size)));

        s.findViewById(R.id.switch_allow_4g_play).performClick();
        // A second launch reads the switches back, showing that the 4G playback choice was stored
        // while the untouched download switch stayed off.
        SettingActivity again = launch(SettingActivity.class);
        assertTrue(((Switch) again.findViewById(R.id.switch_allow_4g_play)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_allow_4g_download)).isChecked());

        s.findViewById(R.id.layout_check_version).performClick();
        // With no newer version on the server, checking shows the already-latest toast.
        assertEquals("当前已是最新版本", toast());
        s.findViewById(R.id.layout_about).performClick();
        assertEquals(AboutActivity.class.getName(), next(s).getComponent().getClassName());
        s.findViewById(R.id.layout_modify_password).performClick();
        assertEquals(PasswordForgetActivity.class.getName(), next(s).getComponent().getClassName());
    }
}
