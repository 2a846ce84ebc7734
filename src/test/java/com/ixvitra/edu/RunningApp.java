package com.ixvitra.edu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixvitra.library.common.ViaxCallback;
import com.ixvitra.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app: the backend stand-in on a loopback port, the app's hosts
 * pointed at it, and helpers to let the main looper run as the phone would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class RunningApp {

    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        if (server == null) {
            // Retrofit hands its callbacks to the main looper only on Android's VM, as on a phone.
            System.setProperty("java.vm.name", "Dalvik");
            server = BackendServer.start();
            System.setProperty("ixvitra.api.host", server.baseUrl());
            System.setProperty("ixvitra.file.host", server.baseUrl());
            System.setProperty("ixvitra.wx.host", server.baseUrl());
            System.setProperty("ixvitra.page.host", server.baseUrl());
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Logs the account in by password through LoginManager, as the login screen does. */
    protected static void login(String phone, String password) {
        final boolean[] done = new boolean[1];
        LoginManager.loginByPassword(phone, password, new ViaxCallback() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }

            @Override
            public void onFail(String code, String msg) {
                throw new AssertionError("login failed: " + code + " " + msg);
            }
        });
        waitUntil(() -> done[0]);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The activity this one started last, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
