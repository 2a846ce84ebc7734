/*
 * Robolectric test of the API client's session handling: after the server records a sign-in
 * elsewhere, the next Retrofit call must log the user out and open the login screen. The request
 * used carries no token field, so the signed header alone must reveal the superseded session.
 */
package com.ixvitra.edu.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.RunningApp;
import com.ixvitra.edu.login.LoginSMSActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

public class ApiTest extends RunningApp {

    private static API api() {
        return RetrofitManager.getRetrofit().create(API.class);
    }

    @Test
    public void signedHeaderAloneTellsASupersededSession() throws IOException {
        login("13800138000", "abc123");
        server.signInElsewhere("13800138000");
        // Still logged in locally before the call, so the logout must come from the response.
        assertTrue(LoginManager.isLogin());

        // No token field: only the signed header carries the session.
        api().getRoomSettingInfo("s1104").execute();
        assertFalse(LoginManager.isLogin());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginSMSActivity.class.getName(), next.getComponent().getClassName());
    }
}
