/*
 * Shows the user's course list, with a blurred copy of MainActivity's screen as the background.
 * onCreate wires the close and contact buttons, sets up a vertical RecyclerView with its click
 * listener, and starts an asynchronous course request using the stored token. The Retrofit
 * callback accepts a result only when the HTTP status is 200 and the business code is "1000". In
 * that case it prefixes the relative image paths of virtual-class courses with the returned vc_fs
 * base and passes the list to refreshView. Every other outcome shows a toast. Tapping a row opens
 * a web page for a virtual class, or CourseDetailActivity for any other course.
 */
package com.ixvitra.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.bean.Teacher;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.ui.adapter.OrderListRvAdapter;
import com.ixvitra.edu.ui.widget.BanzhurenServiceDialog;
import com.ixvitra.library.blurview.BlurringView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderActivity extends BaseActivity implements View.OnClickListener, OrderListRvAdapter.OnItemClickListener {

    ImageView mImgEmptyTips;

    RecyclerView mOrderListView;

    OrderListRvAdapter mOrderListRvAdapter;

    /**
     * Assigned only when refreshView receives a non-empty list. onItemClick indexes into it by
     * adapter position, so it must match what the adapter shows.
     */
    List<Course> mData;

    BlurringView mBlurringView;

    BanzhurenServiceDialog mDialog;
    private static final String TAG = "OrderActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        findViewById(R.id.bt_close).setOnClickListener(this);
        findViewById(R.id.btn_contact_us).setOnClickListener(this);

        BlurringView blurringView = (BlurringView) findViewById(R.id.blurringview_order);
        BlurringView blurringView2 = (BlurringView) findViewById(R.id.blurringview_order_2);
        // Both blur views use MainActivity's root view as their background content, so
        // MainActivity.mInstance must already be set when this screen opens.
        blurringView.addBottomView(MainActivity.mInstance.mContentView);
        blurringView2.addBottomView(MainActivity.mInstance.mContentView);

        mImgEmptyTips = (ImageView) findViewById(R.id.img_empty_tips);

        mOrderListView = (RecyclerView) findViewById(R.id.rv_order_list);
        mOrderListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mOrderListRvAdapter = new OrderListRvAdapter();
        mOrderListView.setAdapter(mOrderListRvAdapter);
        mOrderListRvAdapter.setOnItemClickListener(this);
        // The request starts only after the adapter and its listener exist, because the callback's
        // refreshView uses them.
        getCourseList();

    }

    private void refreshView(List<Course> data) {
        // For a null or empty list, only the empty-state image is shown. The adapter and mData
        // keep whatever they held before.
        if (data != null && data.size() > 0) {
            mImgEmptyTips.setVisibility(View.GONE);
            mData = data;
            mOrderListRvAdapter.setList(mData);
            mOrderListRvAdapter.notifyDataSetChanged();
        } else {
            mImgEmptyTips.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 从接口获取课程列表
     */

    private void getCourseList() {
        API api = RetrofitManager.getRetrofit().create(API.class);
        Call<HttpResult<ArrayList<Course>>> call = api.getAllCourse(LoginManager.getToken());
        // enqueue returns at once. Retrofit on Android runs these callbacks on the main thread,
        // which lets refreshView touch views directly.
        call.enqueue(new Callback<HttpResult<ArrayList<Course>>>() {
            @Override
            public void onResponse(Call<HttpResult<ArrayList<Course>>> call, Response<HttpResult<ArrayList<Course>>> response) {
                if (response.code() == 200) {
                    HttpResult<ArrayList<Course>> result = response.body();
                    Log.d("fbb", "onResponse: " + result.data);
                    // Business success is the string "1000". Any other code produces a toast with
                    // the server's code and msg, and the list is left as it was.
                    if (result.code.equals("1000")) {
                        ArrayList<Course> data = result.data;
                        // URLs are completed before refreshView, so the adapter receives full
                        // image addresses.
                        processVcRelativeUrl(data, result.vc_fs);
                        refreshView(data);
                    } else {
                        ToastUtils.showLong(result.code + " 课程列表获取失败 " + result.msg);
                    }
                } else {
                    ToastUtils.showLong(response.code() + " 课程列表获取失败 ");
                }
            }

            @Override
            public void onFailure(Call<HttpResult<ArrayList<Course>>> call, Throwable t) {
                ToastUtils.showLong("网络链接错误");
            }
        });
    }

    /**
     * 虚拟班 相对url  拼接 服务器ip
     */
    private void processVcRelativeUrl(ArrayList<Course> courseList, String vc_fs) {
        if (courseList != null && courseList.size() > 0) {
            for (int i = 0; i < courseList.size(); i++) {
                Course course = courseList.get(i);
                // Only courses with is_vc equal to 1 are changed, in place. For example, a base
                // "B/" and a cover_url "c.png" become "B/c.png", and every tutor photo of that
                // course gets the same prefix. Running this twice on the same list would prefix
                // twice.
                if (course.is_vc == 1) {
                    course.cover_url = vc_fs + course.cover_url;
                    if (course.tutorList != null && course.tutorList.size() > 0) {
                        for (int j = 0; j < course.tutorList.size(); j++) {
                            Teacher teacher = course.tutorList.get(j);
                            teacher.photo = vc_fs + teacher.photo;
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                finish();
                break;
            case R.id.btn_contact_us:
                // The dialog is created once and reused. The isShowing check stops repeated taps
                // from calling show on a dialog that is already visible.
                if (mDialog == null) {
                    mDialog = new BanzhurenServiceDialog(this);
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(int pos) {
        Course course = mData.get(pos);
        if (course.is_vc == 1) { //虚拟班 H5 显示 课程详情
            // The page URL is the system property ixvitra.page.host, or its default when unset,
            // followed by "index". The course rpid and the login token are added as parameters;
            // the token goes into the userid parameter.
            new H5MainActivity.Builder().setContext(this)
                    .setUrl(System.getProperty("ixvitra.page.host", "https://webapp.example/") + "index")
                    .addUrlParam("rpid", course.rpid)
                    .addUrlParam("userid", LoginManager.getToken())
                    .useTitleBar(false)
                    .useWebTitle(true)
                    .buildAndGo();
        } else {
            Intent intent = new Intent(this, CourseDetailActivity.class);
            // rpid is passed both on its own and inside the Course extra, so the detail screen can
            // read either one.
            intent.putExtra("rpid", course.rpid);
            intent.putExtra("CourseData", course);
            startActivity(intent);
        }
    }
}
