/*
 * Checks that the copy button in the contact dialog on the order screen puts the shown WeChat id
 * on the clipboard. The test reaches that screen from the My tab of MainActivity and reads the id
 * from the dialog itself, so it follows whatever the server returns. It then checks the toast
 * text.
 */
package com.ixvitra.edu.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.ui.activity.MainActivity;
import com.ixvitra.edu.ui.activity.OrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My courses' contact dialog: copying the head teacher's WeChat id. */
public class BanzhurenServiceDialogTest extends AppScreens {

    @Test
    public void copyPutsTheWeixinIdOnTheClipboard() {
        login("13800138000", "abc123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.imagetab)).getChildAt(2).performClick();
        // Runs the work posted by the tab switch so that layout_order exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.layout_order).performClick();
        // started(main) gives the intent the order row started, and launch builds OrderActivity
        // from it with the same extras.
        OrderActivity orders = launch(OrderActivity.class, started(main.get()));

        orders.findViewById(R.id.btn_contact_us).performClick();
        // The contact dialog is the most recent one shown, so getLatestDialog returns it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String weixin = ((TextView) dialog.findViewById(R.id.tv_banzhuren_weixin)).getText().toString();
        dialog.findViewById(R.id.btn_click_copy).performClick();
        // Runs any work the copy click posted before the clipboard and toast are read.
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) orders.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(weixin, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("咨询顾问微信号已复制到剪贴板", toast());
        main.destroy();
    }
}
