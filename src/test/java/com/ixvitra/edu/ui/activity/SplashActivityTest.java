/*
 * Runs the splash screen through its start paths: the first-run consent dialog with agree and
 * disagree, auto-login with a stored session, a session ended by a sign-in elsewhere, and back
 * pressed during the splash. The agreePrivateAgreement flag in SafeSharePreferenceUtil decides
 * whether the consent dialog appears, so tests that skip the dialog save it before launching.
 * Paths that wait on the splash advance the main looper by 3000 ms before checking which activity,
 * if any, was started.
 */
package com.ixvitra.edu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.RunningApp;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.ixvitra.edu.login.LoginSMSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SplashActivityTest extends RunningApp {

    @Test
    public void firstStartAskedConsentThenOpensLogin() {
        SplashActivity splash = launch(SplashActivity.class);
        // The latest dialog is taken as the consent dialog only once a value is stored under
        // s_user_agreement.
        waitUntil(() -> SafeSharePreferenceUtil.getString("s_user_agreement", null) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_agree).performClick();
        // Idling runs the work posted by the agree click before the preference and intent checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SafeSharePreferenceUtil.getBoolean("agreePrivateAgreement", false));
        // Agreeing must also register for push, which leaves a push token stored.
        assertNotNull("push registered", SafeSharePreferenceUtil.getString(LoginManager.KEY_PUSH_TOKEN, null));
        Intent next = started(splash);
        assertEquals(LoginSMSActivity.class.getName(), next.getComponent().getClassName());
        // Agreeing here passes checkAllAgreement as true to the login screen, and the splash
        // finishes.
        assertTrue(next.getBooleanExtra("checkAllAgreement", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeClosesWithoutConsent() {
        SplashActivity splash = launch(SplashActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_not_agree).performClick();

        assertTrue(splash.isFinishing());
        assertFalse(SafeSharePreferenceUtil.getBoolean("agreePrivateAgreement", false));
        // Declining must finish the splash without storing consent and without starting any
        // activity.
        assertEquals(null, started(splash));
    }

    @Test
    public void storedSessionOpensMainAfterAutoLogin() {
        login("13800138000", "abc123");
        SafeSharePreferenceUtil.saveBoolean("agreePrivateAgreement", true);
        SplashActivity splash = launch(SplashActivity.class);
        // mLoginFinish is polled so that the 3000 ms of looper time below starts only after
        // auto-login has answered.
        waitUntil(() -> splash.mLoginFinish);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void sessionEndedElsewhereLogsOutAndOpensLogin() {
        login("13900139000", "sun2024");
        server.signInElsewhere("13900139000");
        SafeSharePreferenceUtil.saveBoolean("agreePrivateAgreement", true);
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil(() -> splash.mLoginFinish);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertFalse(LoginManager.isLogin());
        // A rejected stored session must log out and route to the SMS login screen instead of the
        // main screen.
        assertEquals(LoginSMSActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void backDuringSplashOpensNothing() {
        SafeSharePreferenceUtil.saveBoolean("agreePrivateAgreement", true);
        // The activity is taken all the way to destroyed before the clock moves on, so anything
        // the splash had scheduled runs against a closed screen and must start nothing.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertEquals(null, started(controller.get()));
    }
}
