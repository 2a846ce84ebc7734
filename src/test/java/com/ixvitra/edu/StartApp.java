/*
 * Drives a whole first start of the app and prints what a user would see. open builds an activity
 * from an intent, and follow pumps the main looper in 50 ms steps, opening each activity the app
 * starts. print lists the visible texts of the current screen, or of its dialog, and saves a PNG
 * of it. The fields current and shownDialog link print to dialogChanged, so follow reprints a
 * screen only when a dialog of the current activity comes up or goes away. The test runs the first
 * start, then the SMS login if the login screen comes up, then a second start.
 */
package com.ixvitra.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvitra.edu.login.LoginSMSActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the app on Robolectric, the phone's stand-in, against the backend stand-in on a
 * loopback port. `mvn -q test -Dtest=StartApp` launches the launcher activity under the real
 * ViaxApplication, lets the main looper run, follows each activity the app starts, and prints each
 * screen reached (activity and visible texts) with a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Counts the saved pictures and numbers the PNG files, e.g. 01-, 02-, so they sort in the
     * order they were taken.
     */
    private int shots;

    /** The backend stand-in as the tests have it: one per sandbox, the app's hosts pointed at it. */
    @BeforeClass
    public static void startBackend() {
        // RunningApp's start acts only while its static server is null, so every test class in the
        // sandbox shares one backend and the same host properties.
        RunningApp.startBackend();
    }

    @Test
    public void start() throws Exception {
        System.out.println("[start] first start, no session");
        Activity screen = follow(open(launcherIntent()), 1000);
        // The agree button is found only while a dialog of this screen is showing; with none, the
        // start goes on without agreeing.
        View agree = dialogView(screen, R.id.bt_agree);
        if (agree != null) {
            System.out.println("[start] the user agrees to the terms");
            agree.performClick();
        }
        screen = follow(screen, 4000);

        // The SMS login runs only when the flow landed on LoginSMSActivity; the phone can be
        // changed with the start.phone system property.
        if (screen instanceof LoginSMSActivity) {
            String phone = System.getProperty("start.phone", "13800138000");
            System.out.println("[start] the user asks for an SMS code for " + phone);
            ((EditText) screen.findViewById(R.id.edit_phone_num)).setText(phone);
            ((CheckBox) screen.findViewById(R.id.checkbox_agreement)).setChecked(true);
            screen.findViewById(R.id.bt_get_sms).performClick();
            screen = follow(screen, 2000);
            // The code is read from the backend server for that phone, as the SMS would deliver
            // it; the code screen reached by follow takes it in its first EditText.
            String code = RunningApp.server.smsCode(phone, "35505");
            System.out.println("[start] the SMS brings " + code + "; the user types it");
            firstEditText(screen.getWindow().getDecorView()).setText(code);
            screen = follow(screen, 3000);
        }

        System.out.println("[start] start again, with the stored session");
        follow(open(launcherIntent()), 5000);
    }

    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity through the package manager instead of naming it; get(0)
        // throws if no activity matches MAIN/LAUNCHER.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        return launcher.setClassName(app, info.activityInfo.name);
    }

    static View dialogView(Activity activity, int id) {
        Dialog dialog = dialogOf(activity);
        return dialog == null ? null : dialog.findViewById(id);
    }

    static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for about ms, opening each activity the app starts on the way. */
    Activity follow(Activity screen, long ms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each pass advances the looper clock by 50 ms but sleeps only 20 ms of real time, so
        // network threads can answer; e.g. 1000 gives 20 passes.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with no component cannot be turned into an activity class, so it is not
            // followed.
            if (next != null && next.getComponent() != null) {
                screen = open(next);
            } else if (dialogChanged()) {
                print(screen);
            }
        }
        return screen;
    }

    @SuppressWarnings("unchecked")
    Activity open(Intent intent) throws Exception {
        // setup runs the activity through create, start and resume, then 200 ms of looper time let
        // posted work settle before printing.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        print(activity);
        return activity;
    }

    private Dialog shownDialog;
    private Activity current;

    /** A dialog of the current screen that came up or went away since the last print. */
    boolean dialogChanged() {
        // Compares by identity with the dialog the last print recorded, so a dialog showing,
        // closing or being replaced all count as a change.
        return dialogOf(current) != shownDialog;
    }

    /** The showing dialog that the activity opened, or null. */
    static Dialog dialogOf(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        // Unwraps wrapper contexts until an Activity or a non-wrapper is reached, so a dialog
        // built on a wrapped context still matches its activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity ? dialog : null;
    }

    void print(Activity activity) throws Exception {
        // These two fields are what dialogChanged compares against on the next follow pass.
        current = activity;
        View root = activity.getWindow().getDecorView();
        shownDialog = dialogOf(activity);
        if (shownDialog != null) {
            root = shownDialog.getWindow().getDecorView();
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[screen] " + activity.getClass().getSimpleName()
                + (root != activity.getWindow().getDecorView() ? " + dialog" : "") + ": " + String.join(" | ", texts));
        // A view that was never laid out has zero size, and createBitmap throws for a zero width
        // or height, so no picture is taken then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[screen] picture: " + png.getPath());
        }
    }

    static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
