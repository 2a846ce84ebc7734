package com.ixvitra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvitra.library.common.ViaxCallback;

import org.junit.Test;

public class LoginManagerTest extends RunningApp {

    @Test
    public void passwordLoginKeepsSessionAndProfile() {
        login("13800138000", "abc123");
        assertTrue(LoginManager.isLogin());
        assertEquals("10001", LoginManager.getUserId());
        assertEquals("13800138000", LoginManager.getUserInfo().phone);
    }

    @Test
    public void wrongPasswordFailsWithServerMessage() {
        final String[] fail = new String[2];
        LoginManager.loginByPassword("13800138000", "wrong1", new ViaxCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFail(String code, String msg) {
                fail[0] = code;
                fail[1] = msg;
            }
        });
        waitUntil(() -> fail[0] != null);
        assertFalse(LoginManager.isLogin());
        assertEquals("2002", fail[0]);
    }
}
