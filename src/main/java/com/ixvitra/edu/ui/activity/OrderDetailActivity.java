/*
 * Shows the details of one order over a blurred copy of its cover image. onCreate inflates and
 * keeps the root view, points two blur views at mImageViewBlurSrc, binds the text views and calls
 * initData. initData reads the serialized Order extra, fills the title, order number and status
 * right away, loads the cover into the blur source and the small image, and then requests the full
 * OrderDetail by order id. On business code "1000", refreshView overwrites the title and order
 * number and adds the course dates, duration, order time and payment time, reloading the cover if
 * one is given. Without an Order extra, the screen keeps its layout defaults and sends no request.
 */
package com.ixvitra.edu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.bean.Order;
import com.ixvitra.edu.bean.OrderDetail;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.ui.adapter.OrderListRvAdapter;
import com.ixvitra.edu.util.StatusBarUtil;
import com.ixvitra.library.blurview.BlurringView;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView mOrderListView;

    OrderListRvAdapter mOrderListRvAdapter;

    OrderDetail mOrderDetail;

    BlurringView mBlurringView;

    TextView mTitleTv;
    TextView mCourseTimeTv;
    TextView mOrderNumTv;
    TextView mStatusTv;
    TextView mOrderTimeTv;
    TextView mCheckTimeTv;

    ImageView mCoverSmallImg;

    Order mOrder;


    ImageView mImageViewBlurSrc;
    BlurringView mBlurringView1;
    BlurringView mBlurringView2;

    /**
     * Kept so the image target can invalidate the whole screen once the blur source image arrives.
     */
    View mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_order_detail, null, false);
        setContentView(mContentView);

        StatusBarUtil.setStatusBarDark(this, false);

        mImageViewBlurSrc = findViewById(R.id.img_blur_src);


        mBlurringView1 = (BlurringView) findViewById(R.id.blurringview_1);
        mBlurringView2 = (BlurringView) findViewById(R.id.blurringview_2);


        // Both blur views take mImageViewBlurSrc as their source. The image targets below
        // invalidate them after that source changes.
        mBlurringView1.addBottomView(mImageViewBlurSrc);
        mBlurringView2.addBottomView(mImageViewBlurSrc);

        findViewById(R.id.bt_close).setOnClickListener(this);

        mTitleTv = findViewById(R.id.tv_course_title_bottom);
        mCourseTimeTv = findViewById(R.id.tv_course_time_bottom);
        mOrderNumTv = findViewById(R.id.tv_order_num);
        mStatusTv = findViewById(R.id.tv_order_status);
        mOrderTimeTv = findViewById(R.id.tv_order_time);
        mCheckTimeTv = findViewById(R.id.tv_check_time);

        mCoverSmallImg = findViewById(R.id.img_course_cover_small);


        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        mOrder = (Order) intent.getSerializableExtra("Order");
        // With no Order extra, nothing is filled in and no network request is made.
        if (mOrder == null) {
            return;
        }
        if (!TextUtils.isEmpty(mOrder.cover_url)) {
            // This custom target sets the drawable and then posts invalidates to both blur views
            // and the root view, so the blurred layers are redrawn from the loaded cover. A plain
            // into(ImageView) would set the image without triggering those redraws.
            Glide.with(mImageViewBlurSrc).load(mOrder.cover_url).into(new ImageViewTarget<Drawable>(mImageViewBlurSrc) {
                @Override
                protected void setResource(@Nullable Drawable resource) {
                    mImageViewBlurSrc.setImageDrawable(resource);
                    mBlurringView1.postInvalidate();
                    mBlurringView2.postInvalidate();
                    mContentView.postInvalidate();
                }
            });
            Glide.with(mCoverSmallImg).load(mOrder.cover_url).into(mCoverSmallImg);
        }

        mTitleTv.setText(mOrder.name);

        mOrderNumTv.setText("订单号：" + mOrder.order_id);
        // The status text is taken directly from the order's type field.
        mStatusTv.setText(mOrder.type);
        getOrderDetail(mOrder.order_id);
    }

    private void getOrderDetail(String orderid) {
        API api = RetrofitManager.getRetrofit().create(API.class);
        // Only the order id is sent with this request; unlike the course list, no token is
        // included.
        Call<HttpResult<OrderDetail>> call = api.getOrderDetail(orderid);
        call.enqueue(new Callback<HttpResult<OrderDetail>>() {
            @Override
            public void onResponse(Call<HttpResult<OrderDetail>> call, Response<HttpResult<OrderDetail>> response) {
                if (response.code() == 200) {
                    HttpResult<OrderDetail> result = response.body();
                    Log.d("fbb", "onResponse: " + result.data);
                    if (result.code.equals("1000")) {
                        OrderDetail data = result.data;
                        refreshView(data);

                    } else {
                        ToastUtils.showLong(result.code + " " + result.msg);
                    }
                } else {
                    ToastUtils.showLong(response.code() + " 订单详情获取失败");
                }
            }

            @Override
            public void onFailure(Call<HttpResult<OrderDetail>> call, Throwable t) {
                ToastUtils.showLong("网络链接错误");
            }
        });
    }

    private void refreshView(OrderDetail orderDetail) {

        mTitleTv.setText(orderDetail.name);
        // start_time and end_time are passed to Date as milliseconds since the epoch. They are
        // formatted in the device's default time zone and locale as yyyy.MM.dd-yyyy.MM.dd.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        String time = format.format(new Date(orderDetail.start_time)) + "-" + format.format(new Date(orderDetail.end_time));
        // The total_hours value is shown after the date range, followed by the minutes unit text.
        mCourseTimeTv.setText(time + "  丨共" + orderDetail.total_hours + "分钟");
        mOrderNumTv.setText("订单号：" + orderDetail.order_id);

        // The order creation time and the payment time are both shown to the minute with this
        // second pattern.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        mOrderTimeTv.setText(dateTimeFormat.format(new Date(orderDetail.create_time)));
        mCheckTimeTv.setText(dateTimeFormat.format(new Date(orderDetail.pay_time)));

        // An empty cover_url in the detail leaves the images loaded by initData in place.
        if (!TextUtils.isEmpty(orderDetail.cover_url)) {
            Glide.with(mCoverSmallImg).load(orderDetail.cover_url).into(mCoverSmallImg);
            // The same invalidating target as in initData, so the blur views redraw from the new cover.
            Glide.with(mImageViewBlurSrc).load(orderDetail.cover_url).into(new ImageViewTarget<Drawable>(mImageViewBlurSrc) {
                @Override
                protected void setResource(@Nullable Drawable resource) {
                    mImageViewBlurSrc.setImageDrawable(resource);
                    mBlurringView1.postInvalidate();
                    mBlurringView2.postInvalidate();
                    mContentView.postInvalidate();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                finish();
                break;
        }
    }
}
