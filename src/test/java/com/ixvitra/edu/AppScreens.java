package com.ixvitra.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.ui.activity.CourseDetailActivity;
import com.ixvitra.edu.ui.activity.MainActivity;
import com.ixvitra.edu.ui.activity.OrderActivity;
import com.ixvitra.library.common.ViaxCallback;
import com.ixvitra.library.imagetab.ImageTab;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Ways through the app's screens that several tests take, as a user would. */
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

    /** The text of the last toast, also of ToastUtils' toasts, which carry their own view. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView message = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The list's row that shows text, laid out so it can be tapped. */
    public static View row(RecyclerView list, String text) {
        int count = list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && shows(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** My tab → my courses (OrderActivity), with the list loaded. Needs a signed-in user. */
    public static OrderActivity myCourses() {
        MainActivity main = launch(MainActivity.class);
        ((ImageTab) main.findViewById(R.id.imagetab)).getChildAt(2).performClick();
        waitUntil(() -> main.findViewById(R.id.layout_order) != null);
        main.findViewById(R.id.layout_order).performClick();
        OrderActivity activity = launch(OrderActivity.class, started(main));
        RecyclerView list = activity.findViewById(R.id.rv_order_list);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return activity;
    }

    /** My courses → the course's detail, with its lessons loaded. */
    public static CourseDetailActivity courseDetail(String courseName) {
        OrderActivity courses = myCourses();
        row(courses.findViewById(R.id.rv_order_list), courseName).performClick();
        CourseDetailActivity detail = launch(CourseDetailActivity.class, started(courses));
        RecyclerView lessons = detail.findViewById(R.id.recyclerView_course_item);
        waitUntil(() -> lessons.getAdapter().getItemCount() > 0);
        return detail;
    }
}
