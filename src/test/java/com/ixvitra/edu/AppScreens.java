package com.ixvitra.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.library.common.ViaxCallback;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Area 1's screen helpers over RunningApp: the next screen started, typing, the toast shown. */
public abstract class AppScreens extends RunningApp {

    /** Waits for the next activity this one starts, and takes it. */
    protected static Intent next(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return started(activity);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs a new phone up by SMS code, as the login screen does: the account exists and is logged in. */
    protected static void newAccount(String phone) throws IOException {
        RetrofitManager.getRetrofit().create(API.class).getSmsCode(phone, "35505").execute();
        final boolean[] done = new boolean[1];
        LoginManager.loginBySmsCode(phone, server.smsCode(phone, "35505"), new ViaxCallback() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }

            @Override
            public void onFail(String code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitUntil(() -> done[0]);
    }

    /** Text of the latest toast, whether a plain one or a toast with its own view; null if none. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : textIn(t.getView());
    }

    private static String textIn(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = textIn(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }
}
