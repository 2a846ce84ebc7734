/*
 * Robolectric tests of the main screen: tab clicks switch the visible fragment, and the back key
 * needs two presses to finish. Another test shows that a restart from saved state brings back the
 * session token after it was wiped. The helper shown() scans the fragment manager for a visible
 * fragment, and the main looper is idled after each click so fragment transactions run before it
 * looks.
 */
package com.ixvitra.edu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.RunningApp;
import com.ixvitra.edu.ui.fragment.MainCourserFragment;
import com.ixvitra.edu.ui.fragment.MainMessageFragment;
import com.ixvitra.edu.ui.fragment.MainMyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends RunningApp {

    private static Fragment shown(MainActivity main) {
        // Returns the first visible fragment in the manager's list, or null when none is visible,
        // which makes the instanceof checks fail.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchPagesAndBackTwiceExits() {
        login("13800138000", "abc123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Idling commits the first fragment transaction, so a fragment is visible before the first
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = main.findViewById(R.id.imagetab);

        // The courses page shows first. Tab child 0 switches to messages and marks itself
        // selected, and child 2 switches to the "my" page.
        assertTrue(shown(main) instanceof MainCourserFragment);
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof MainMessageFragment);
        assertTrue(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof MainMyFragment);

        // A single back press leaves the screen open; only the second one finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        controller.destroy();
    }

    @Test
    public void sessionComesBackFromSavedState() {
        login("13800138000", "abc123");
        String token = LoginManager.getToken();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle saved = new Bundle();
        // State is saved after pause and stop, as when the system stops a background activity, and
        // that instance is then destroyed.
        controller.pause().stop().saveInstanceState(saved).destroy();
        // the process was killed in the background and came back without the session
        LoginManager.setToken("");
        LoginManager.setUserId("");
        // Setting up a new instance with the saved bundle must put the original token back into
        // LoginManager.
        Robolectric.buildActivity(MainActivity.class).setup(saved).destroy();
        assertEquals(token, LoginManager.getToken());
    }
}
