/*
 * Robolectric tests of the order detail screen, which receives an Order as the "Order" extra. The
 * first test fetches the real order list through the Retrofit API with the login token, opens the
 * last order and checks the formatted fields. The second test opens an unknown order and expects
 * the server's code and message as a toast. The third test starts the activity in stages so it can
 * tell that loading the cover later redraws the blur view.
 */
package com.ixvitra.edu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.bean.Order;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivityTest extends AppScreens {

    private static String text(OrderDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static OrderDetailActivity open(Order order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("Order", order);
        return launch(OrderDetailActivity.class, intent);
    }

    @Test
    public void orderFromTheListShowsItsDetail() {
        login("13800138000", "abc123");
        // A one-element array lets the anonymous callback hand its result out; creating a generic
        // array this way is unchecked.
        final List<Order>[] orders = new List[1];
        RetrofitManager.getRetrofit().create(API.class).getOrderList(LoginManager.getToken())
                .enqueue(new Callback<HttpResult<List<Order>>>() {
                    @Override
                    public void onResponse(Call<HttpResult<List<Order>>> call, Response<HttpResult<List<Order>>> response) {
                        orders[0] = response.body().data;
                    }

                    @Override
                    public void onFailure(Call<HttpResult<List<Order>>> call, Throwable t) {
                        // A network failure becomes a test error instead of leaving the wait below
                        // to poll.
                        throw new AssertionError(t);
                    }
                });
        waitUntil(() -> orders[0] != null);
        // The last order in the list is expected to be OD1001.
        Order order = orders[0].get(orders[0].size() - 1);
        assertEquals("OD1001", order.order_id);

        OrderDetailActivity activity = open(order);
        // The order number shows with a fixed prefix as soon as the screen opens, taken from the
        // extra.
        assertEquals("订单号：OD1001", text(activity, R.id.tv_order_num));
        assertEquals("高一数学思维提升班", text(activity, R.id.tv_course_title_bottom));
        // The order time is filled only after the detail request returns, so the test waits for it
        // before checking the other formatted fields.
        waitUntil(() -> !text(activity, R.id.tv_order_time).isEmpty());
        // Two dotted year.month.day dates joined by a hyphen, two spaces, then the total minutes.
        assertTrue(text(activity, R.id.tv_course_time_bottom), text(activity, R.id.tv_course_time_bottom).matches(
                "\\d{4}\\.\\d\\d\\.\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d  丨共\\d+分钟"));
        // A dotted date and a 24-hour time.
        assertTrue(text(activity, R.id.tv_check_time).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void unknownOrderToastsServerMessage() {
        Order order = new Order();
        order.order_id = "OD9999";
        order.name = "不存在的订单";
        OrderDetailActivity activity = open(order);
        waitUntil(() -> toast() != null);
        // The server's error code and message arrive joined by one space.
        assertEquals("3001 订单不存在", toast());
        // The failed request leaves the order time blank.
        assertEquals("", text(activity, R.id.tv_order_time));
    }

    @Test
    public void coverFromTheDetailRedrawsTheBlur() {
        Order order = new Order();
        // No cover in the extra, so any image must come from the detail request.
        order.order_id = "OD1001"; // an order handed over without its cover
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("Order", order);
        // Only create() runs here, so the views exist. The invalidation flag is cleared before
        // start and resume, so only redraws from later steps count.
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, intent).create();
        View blur = controller.get().findViewById(R.id.blurringview_1);
        ImageView cover = controller.get().findViewById(R.id.img_blur_src);
        shadowOf(blur).clearWasInvalidated();
        controller.start().resume().visible();
        // The cover drawable appears once the image has loaded. Idling then runs any redraw posted
        // after it, which the next line checks for.
        waitUntil(() -> cover.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(blur).wasInvalidated());
    }
}
