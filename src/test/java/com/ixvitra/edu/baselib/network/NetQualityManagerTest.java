/*
 * Tests NetQualityManager's network dialog against Robolectric's ConnectivityManager shadow.
 * network sets the active network, and showNetStatusDialogIfNotWifi reports whether it showed a
 * dialog. press reads the dialog's message, taps one button and checks that the dialog closed. The
 * callback appends each call it gets to calls, so the list shows which callback a button leads to.
 */
package com.ixvitra.edu.baselib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetQualityManagerTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * JUnit makes one instance per test, so each test gets a fresh activity to attach the dialog
     * to.
     */
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private final NetQualityManager.NetStatusDialogCallback callback = new NetQualityManager.NetStatusDialogCallback() {
        @Override
        public void onClickContinue() {
            calls.add("continue");
        }

        @Override
        public void onClickExit() {
            calls.add("exit");
        }

        @Override
        public void onDoNothing() {
            calls.add("nothing");
        }
    };

    /**
     * Passing null makes the shadow report no active network.
     */
    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private String press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        // The dismissal and the callback may be posted, so the looper runs before the dialog state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return message;
    }

    @Test
    public void mobileDataAsksAndContinueGoesOn() {
        // Robolectric's default network is mobile data.
        assertTrue(NetQualityManager.getInstance().showNetStatusDialogIfNotWifi(activity, callback));
        // On mobile data, the negative button is the one that goes on, calling onClickContinue.
        assertEquals("非wifi环境下观看直播会耗费很多流量，是否确认观看？", press(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("[continue]", calls.toString());
    }

    @Test
    public void wifiShowsNoDialog() {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));
        assertFalse(NetQualityManager.getInstance().showNetStatusDialogIfNotWifi(activity, callback));
        // Null here means no dialog was shown at all during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNetworkTellsTheUser() {
        network(null);
        assertTrue(NetQualityManager.getInstance().showNetStatusDialogIfNotWifi(activity, callback));
        // With no network, the positive button only closes the dialog and calls onDoNothing.
        assertEquals("当前网络不可用，请检查网络链接", press(DialogInterface.BUTTON_POSITIVE));
        assertEquals("[nothing]", calls.toString());
    }
}
