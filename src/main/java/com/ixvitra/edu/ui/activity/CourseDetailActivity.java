/*
 * Shows one course's details. initData first paints the header from the Course passed in the
 * intent. Every onStart then fetches the CourseDetail for rpid and repaints the header, schedule
 * list and tutor list from it. mDetailData holds the latest fetched detail and is what the
 * download button reads, while courseData stays as the intent copy and is forwarded to the
 * download screen. Tapping a schedule item routes by its status to a toast, the live room or the
 * replay player.
 */
package com.ixvitra.edu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.ixvitra.edu.LiveRoomManager;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.VideoPlayerHelper;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.bean.CourseDetail;
import com.ixvitra.edu.bean.CourseItem;
import com.ixvitra.edu.bean.CourseReplay;
import com.ixvitra.edu.download.DownloadCourseActivity;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.ui.adapter.CourseDetailItemRvAdapter;
import com.ixvitra.edu.ui.adapter.TutorRvAdapter;
import com.ixvitra.edu.ui.widget.CoverSlideLayout;
import com.ixvitra.edu.util.StatusBarUtil;
import com.ixvitra.library.blurview.BlurringView;
import com.ixvitra.library.common.OnItemClickListener;
import com.ixvitra.library.common.ViaxCallback;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener<CourseItem> {
    private static final String TAG = "CourseDetailActivity";
    /**
     * Course id taken from the intent. It is sent with the login token in every detail request and
     * forwarded to the download screen.
     */
    String rpid = "";
    BlurringView mBlurringView;
    BlurringView mBlurringViewBg;
    BlurringView mBlurringViewTop;
    private CoverSlideLayout mCoverSlideLayout;
    ImageView mImageViewBlurSrc;
    TextView mTvStatusbarTitle;

    TextView mBtnDownloadCourse;
    TextView mTvTitleBottom;
    ImageView mImgCoverBottom;
    TextView mTvTimeBottom;
    TextView mTvCourseUsed;
    private View mTvEmptyTips;
    ProgressBar mProgressCourse;

    RecyclerView mCourserItemRv;
    CourseDetailItemRvAdapter detailItemRvAdapter;

    RecyclerView mTutorItemRv;
    TutorRvAdapter tutorRvAdapter;

    RecyclerView mOrderListView;

    /**
     * Null until the first successful response; the download click returns early while it is null.
     */
    CourseDetail mDetailData;
    Course courseData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_detail_activity);
        StatusBarUtil.setStatusBarDark(this, false);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here rather than in onCreate refreshes the detail each time the activity
        // becomes visible again.
        requestData();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow: ");
    }

    private void initView() {
        findViewById(R.id.bt_close).setOnClickListener(this);

        mImageViewBlurSrc = findViewById(R.id.img_blur_src);
        mTvStatusbarTitle = findViewById(R.id.tv_statusbar_title);
        mBtnDownloadCourse = findViewById(R.id.bt_download);
        mCoverSlideLayout = findViewById(R.id.coverSlideLayout);
        mImgCoverBottom = findViewById(R.id.img_cover_bottom);
        mTvTitleBottom = findViewById(R.id.tv_course_title_bottom);
        mTvTimeBottom = findViewById(R.id.tv_course_time_bottom);
        mTvCourseUsed = findViewById(R.id.tv_course_used);
        mProgressCourse = findViewById(R.id.progress_course);
        mTutorItemRv = findViewById(R.id.recyclerView_tutor_item);

        mBlurringViewBg = findViewById(R.id.blurringview_bg);
        mBlurringViewTop = findViewById(R.id.blurringview_toplayout);

        // Looked up inside the cover slide layout rather than from the activity root.
        mCourserItemRv = mCoverSlideLayout.findViewById(R.id.recyclerView_course_item);
        mTvEmptyTips = findViewById(R.id.tv_emtpy_tips);

        // Chains the blur: the background blur draws from the cover image, and the top blur draws
        // from the background blur. A new cover therefore shows through both layers.
        mBlurringViewBg.addBottomView(mImageViewBlurSrc);
        mBlurringViewTop.addBottomView(mBlurringViewBg);

        mCourserItemRv.setLayoutManager(new LinearLayoutManager(this));


        detailItemRvAdapter = new CourseDetailItemRvAdapter();
        mCourserItemRv.setAdapter(detailItemRvAdapter);


        mTutorItemRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        tutorRvAdapter = new TutorRvAdapter();
        mTutorItemRv.setAdapter(tutorRvAdapter);

        mBtnDownloadCourse.setOnClickListener(this);
    }

    private void initData() {
        rpid = getIntent().getStringExtra("rpid");
        // Must be present in the intent, because refreshView(Course) reads its fields without a
        // null check.
        courseData = (Course) getIntent().getSerializableExtra("CourseData");
        refreshView(courseData);
    }

    private void refreshView(Course courseData) {
        if (!TextUtils.isEmpty(courseData.cover_url)) {
            //加载封面图并刷新模糊背景
            Glide.with(mImageViewBlurSrc).load(courseData.cover_url).into(new ImageViewTarget<Drawable>(mImageViewBlurSrc) {
                @Override
                protected void setResource(Drawable resource) {
                    mImageViewBlurSrc.setImageDrawable(resource);
                    mBlurringViewBg.postInvalidate();
                }
            });

            // The same URL is loaded a second time into the small bottom cover, with a gray
            // placeholder while it loads.
            Glide.with(mImageViewBlurSrc).load(courseData.cover_url).placeholder(R.drawable.gray_drawable).into(mImgCoverBottom);
        }

        //设置标题
        mTvStatusbarTitle.setText(courseData.name);
        mTvTitleBottom.setText(courseData.name);
        //设置时间

        if (!TextUtils.isEmpty(courseData.getFormatTimeText())) {
            mTvTimeBottom.setText("开课时间：" + courseData.getFormatTimeText());
        } else {
            mTvTimeBottom.setText("");
        }
        //设置进度
        mTvCourseUsed.setText(courseData.class_hourse + "/" + courseData.total_hours + "分钟");
        mProgressCourse.setMax(courseData.total_hours);
        mProgressCourse.setProgress(courseData.class_hourse);

    }

    /**
     * Overload for server data; the Course overload above paints from the intent before the
     * request returns.
     */
    private void refreshView(CourseDetail detail) {
        // Any missing part, including an empty schedule, shows the empty tip and leaves the header
        // as painted from the intent copy.
        if (detail == null || detail.scheduleList == null || detail.scheduleList.size() == 0 || detail.courseInfo == null) {
            //弹出提示无数据
            mTvEmptyTips.setVisibility(View.VISIBLE);
            return;
        }
        mTvEmptyTips.setVisibility(View.GONE);
        // The listener is reattached on each successful refresh; item taps arrive in onItemClick.
        detailItemRvAdapter.setData(detail.scheduleList);
        detailItemRvAdapter.setOnItemClickListener(this);
        detailItemRvAdapter.notifyDataSetChanged();

        //设置标题
        mTvStatusbarTitle.setText(detail.courseInfo.name);
        mTvTitleBottom.setText(detail.courseInfo.name);

        //设置时间
        if (!TextUtils.isEmpty(detail.courseInfo.getFormatTimeText())) {
            mTvTimeBottom.setText("开课时间：" + detail.courseInfo.getFormatTimeText());
        } else {
            mTvTimeBottom.setText("");
        }
        //设置进度
        mTvCourseUsed.setText(detail.courseInfo.class_hourse + "/" + detail.courseInfo.total_hours + "分钟");
        mProgressCourse.setMax(detail.courseInfo.total_hours);
        mProgressCourse.setProgress(detail.courseInfo.class_hourse);

        //显示导师
        tutorRvAdapter.setData(detail.courseInfo.tutorList);
        tutorRvAdapter.notifyDataSetChanged();
    }

    private void requestData() {
        RetrofitManager.getRetrofit().create(API.class).getCourseDetail(LoginManager.getToken(), rpid).enqueue(new Callback<HttpResult<CourseDetail>>() {
            @Override
            public void onResponse(Call<HttpResult<CourseDetail>> call, Response<HttpResult<CourseDetail>> response) {
                int code = response.code();
                // Non-200 responses end here with no toast. Only a 200 goes on to check the body
                // code 1000.
                if (code == 200) {
                    HttpResult<CourseDetail> body = response.body();
                    Log.d("fbb", "onResponse: " + body.data);
                    if (body.code.equals("1000")) {
                        // Stored before repainting, so the download button works from the same
                        // data the list shows.
                        mDetailData = body.data;
                        refreshView(mDetailData);
                    } else {
                        ToastUtils.showLong(body.code + " " + body.msg);
                    }
                }

            }

            @Override
            public void onFailure(Call<HttpResult<CourseDetail>> call, Throwable t) {
                ToastUtils.showLong("网络链接错误");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                finish();
                break;
            case R.id.bt_download:
                // Returns without feedback until a detail has loaded.
                if (mDetailData == null || mDetailData.scheduleList == null) {
                    return;
                }

                ArrayList<CourseItem> downLoadCourseSchedule = new ArrayList<>();
                // Each item gets its position in the full schedule before filtering, so kept items
                // keep their original index. The index is written into the shared items in
                // mDetailData. Example: if items 0 and 2 have a play_url and item 1 does not, the
                // list holds items indexed 0 and 2.
                for (int i = 0; i < mDetailData.scheduleList.size(); i++) {
                    CourseItem e = mDetailData.scheduleList.get(i);
                    e.setScheduleIndex(i);
                    if (!TextUtils.isEmpty(e.play_url)) {
                        downLoadCourseSchedule.add(e);
                    }
                }

                // The download screen opens only when at least one item has a play_url; otherwise
                // a short toast is shown.
                if (downLoadCourseSchedule.size() > 0) {
                    Intent intent = new Intent(this, DownloadCourseActivity.class);
                    intent.putParcelableArrayListExtra("DownLoadCourseSchedule", downLoadCourseSchedule);
                    intent.putExtra("rpid", rpid);
                    intent.putExtra("courseData", courseData);
                    startActivity(intent);
                } else {
                    ToastUtils.showShort("暂无可下载的课程");
                }

                break;
            default:

        }
    }

    @Override
    public void onItemClick(CourseItem data) {
        if (data == null) {
            return;
        }

        // Statuses 0 to 3 each have a branch; any other status does nothing.
        if (data.status.equals("0")) {
            ToastUtils.showShort("小盐提示您：课程未开始，请耐心等待");
        } else if (data.status.equals("1") || data.status.equals("3")) {
            // Statuses 1 and 3 both enter the live room. A failure with code 0 or 1 refetches the
            // detail so the item statuses are refreshed.
            LiveRoomManager.enterLiveRoom(this, data.schedule_id, data.title, data.ttids, data.evaluate_url, new ViaxCallback() {
                @Override
                public void onSuccess(Object data) {

                }

                @Override
                public void onFail(String code, String msg) {
                    if ("1".equals(code) || "0".equals(code)) {
                        requestData();
                    }
                }
            });
        } else if (data.status.equals("2")) {
            // Replay needs both video_status 2 and a non-empty play_url; otherwise a retry-later
            // toast is shown.
            if ("2".equals(data.video_status) && !TextUtils.isEmpty(data.play_url)) {
                CourseReplay courseReplay = new CourseReplay();
                courseReplay.title = data.title;
                courseReplay.schedule_id = data.schedule_id;
                courseReplay.play_url = data.play_url;
                VideoPlayerHelper.playLiveRecordCourse(this, courseReplay);
            } else {
                ToastUtils.showShort("小盐提示您：录播正在处理中，请稍后再试");
            }
        }

    }
}
