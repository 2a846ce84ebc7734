/*
 * Edits the profile screen end to end against the test server: nickname, gender and area wheels,
 * an avatar picked from storage, and saving. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so each one is used right after the click that opens it. The first
 * test then clears the cached user info and auto-logs in again, showing that the saved values come
 * back from the server rather than from memory. The other tests cover the area wheel reset, the
 * empty-nickname rule, an undecodable picked file, and a save that fails on an expired token.
 */
package com.ixvitra.edu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.library.common.ViaxCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class UserInfoActivityTest extends AppScreens {

    /** Taps the wheel's item shown as text. */
    private static void pick(Dialog dialog, int wheelId, String text) {
        // Compares each wheel item's string form with the wanted text and clicks the first match;
        // a missing item fails with an AssertionError naming it.
        WheelPicker wheel = dialog.findViewById(wheelId);
        for (int i = 0; i < wheel.getCount(); i++) {
            if (text.equals(String.valueOf(wheel.getItemAtPosition(i)))) {
                wheel.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void grantStorage() {
        // Grants both external-storage permissions to the application, which the avatar picker
        // needs before it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the area picker once the screen has the server's areas. */
    private static Dialog areaPicker(UserInfoActivity u, Dialog before) {
        // Clicks the area row again on every poll until some dialog other than before is the
        // latest, since clicks before the areas arrive open nothing; pass null when no dialog has
        // been shown yet.
        waitUntil(() -> {
            u.findViewById(R.id.layout_area).performClick();
            return ShadowDialog.getLatestDialog() != before;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static Intent picked(File file) {
        // Builds the result a gallery pick would return, carrying the file's URI as its data.
        return new Intent().setData(Uri.fromFile(file));
    }

    @Test
    public void editedProfileIsSavedAndShownAfterRestart() throws Exception {
        newAccount("13500135000");
        UserInfoActivity u = launch(UserInfoActivity.class);
        type(u, R.id.edit_nickname, "小明");
        u.findViewById(R.id.layout_male).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        pick(gender, R.id.wheelpicker, "女");
        gender.findViewById(R.id.btn_confirm).performClick();
        Dialog area = areaPicker(u, gender);
        pick(area, R.id.wheelpicker_provice, "浙江省");
        pick(area, R.id.wheelpicker_city, "宁波市");
        area.findViewById(R.id.btn_confirm).performClick();

        // the picker waits for the storage permission
        u.findViewById(R.id.img_header).performClick();
        // Without the permission, the first header click must start nothing.
        assertNull(shadowOf(u).peekNextStartedActivity());
        grantStorage();
        u.findViewById(R.id.img_header).performClick();
        Intent pickIntent = next(u);
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        File photo = File.createTempFile("photo", ".png");
        // A blank 64×48 RGB PNG gives the picker a real decodable image.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(u).receiveResult(pickIntent, Activity.RESULT_OK, picked(photo));
        u.findViewById(R.id.btn_save).performClick();
        // Save closes the screen once it is done, so finishing is the signal to read the stored
        // avatar URL.
        waitUntil(u::isFinishing);
        String avatar = LoginManager.getUserInfo().avatar;
        assertTrue(avatar.startsWith(server.baseUrl() + "files/upload/"));

        // a restart: the splash logs in with the kept session and loads the profile from the server
        LoginManager.setUserInfo(null);
        // The one-element array lets the anonymous callback set a flag that the lambda below
        // reads; only onSuccess sets it, so a failed auto-login leaves the wait unsatisfied.
        final boolean[] done = new boolean[1];
        LoginManager.autoLogin(new ViaxCallback() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }

            @Override
            public void onFail(String code, String msg) {
            }
        });
        waitUntil(() -> done[0]);
        assertEquals(avatar, LoginManager.getUserInfo().avatar);
        // The uploaded PNG is expected to be served back with an image/jpeg content type.
        assertEquals("image/jpeg", new URL(avatar).openConnection().getContentType());
        UserInfoActivity again = launch(UserInfoActivity.class);
        assertEquals("小明", text(again, R.id.edit_nickname));
        assertEquals("女", text(again, R.id.tv_male));
        // The area is shown as country, province and city joined by commas.
        assertEquals("中国,浙江省,宁波市", text(again, R.id.tv_area));
    }

    @Test
    public void countryPickedAgainShowsItsFirstProvinceAndCity() throws Exception {
        newAccount("13500135002");
        UserInfoActivity u = launch(UserInfoActivity.class);
        Dialog area = areaPicker(u, null);
        pick(area, R.id.wheelpicker_provice, "浙江省");
        // Choosing a country after a province must reset both province and city to that country's
        // first entries, here 北京市 for both.
        pick(area, R.id.wheelpicker_country, "中国");
        area.findViewById(R.id.btn_confirm).performClick();
        assertEquals("中国,北京市,北京市", text(u, R.id.tv_area));
    }

    @Test
    public void newAccountSavesNicknameAloneButNoEmptyOne() throws Exception {
        newAccount("13500135001");
        UserInfoActivity u = launch(UserInfoActivity.class);
        // Saving with the nickname cleared is refused with the empty-nickname toast and the screen
        // stays open; only after a nickname is typed does save finish with the success toast.
        u.findViewById(R.id.btn_delete_nickname).performClick();
        u.findViewById(R.id.btn_save).performClick();
        assertEquals("昵称不能为空", toast());
        type(u, R.id.edit_nickname, "小红");
        u.findViewById(R.id.btn_save).performClick();
        waitUntil(u::isFinishing);
        assertEquals("保存成功", toast());
    }

    @Test
    public void undecodablePickIsIgnoredAndFailedSaveClosesProgress() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a phone: no picture from a file that holds none
        newAccount("13500135003");
        grantStorage();
        UserInfoActivity u = launch(UserInfoActivity.class);
        u.findViewById(R.id.img_header).performClick();
        File notes = File.createTempFile("notes", ".jpg");
        // A .jpg name holding plain text cannot be decoded, so the pick is dropped and save stays
        // disabled.
        Files.write(notes.toPath(), "not a picture".getBytes());
        shadowOf(u).receiveResult(next(u), Activity.RESULT_OK, picked(notes));
        assertFalse(u.findViewById(R.id.btn_save).isEnabled());

        u.findViewById(R.id.img_header).performClick();
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(u).receiveResult(next(u), Activity.RESULT_OK, picked(photo));
        LoginManager.setToken("expired"); // the session ran out while the screen was open
        u.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> "保存失败".equals(toast()));
        // The progress dialog shown for the save must be dismissed once the save fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
