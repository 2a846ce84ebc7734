/*
 * Fetches course schedule data over Retrofit for one calendar month, one day, or all courses, and
 * reports to the CourseScheduleView given at construction. Each method builds a request from the
 * shared Retrofit instance and enqueues it asynchronously. In the callback, success data goes out
 * only when the HTTP status is 200 and the body code is "1000"; other body codes pass the server's
 * code and msg to onError, and transport failures report an empty code. Month and day ranges
 * become start and end millisecond timestamps via TimeUtil before the request is made.
 */
package com.ixvitra.edu.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.bean.CourseItem;
import com.ixvitra.edu.bean.CourseScheduleItem;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.library.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseSchedulePresenter {

    /**
     * Receives every callback without a null check, so the view passed to the constructor must not
     * be null.
     */
    private CourseScheduleView mCourseScheduleView;

    public CourseSchedulePresenter(CourseScheduleView courseScheduleView) {
        this.mCourseScheduleView = courseScheduleView;
    }


    /**
     * month is 1-based (1 for January) and is converted to Calendar's 0-based month below. The
     * range runs from the start of day 1 to the end of the month's last day; e.g. month 2 in a
     * leap year gives getActualMaximum 29.
     */
    public void getCourseScheduleData(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        // Anchoring at day 1 makes start the first instant of the month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        long start = TimeUtil.getDayStartTime(c.getTimeInMillis());
        int maxDay = c.getActualMaximum( Calendar.DAY_OF_MONTH );
        c.set(Calendar.DAY_OF_MONTH, maxDay);
        long end = TimeUtil.getDayEndTime(c.getTimeInMillis());
        // The token comes from LoginManager here, while the other two methods take it as a
        // parameter.
        RetrofitManager.getRetrofit().create(API.class).getCourseSchedule(LoginManager.getToken(), start, end).enqueue(new Callback<HttpResult<ArrayList<CourseScheduleItem>>>() {
            @Override
            public void onResponse(Call<HttpResult<ArrayList<CourseScheduleItem>>> call, Response<HttpResult<ArrayList<CourseScheduleItem>>> response) {
                // Responses other than HTTP 200 pass their status as the code.
                if (response.code() == 200) {
                    HttpResult<ArrayList<CourseScheduleItem>> body = response.body();
                    Log.d("fbb", "onResponse: " + body.data);
                    // Success is decided by the body code string "1000", not by the HTTP status
                    // alone.
                    if (body.code.equals("1000")) {
                        ArrayList<CourseScheduleItem> data = body.data;
                        mCourseScheduleView.onGetCourseScheduleData(data);
                    } else {
                        mCourseScheduleView.onError(body.code, body.msg);
                    }
                } else {
                    mCourseScheduleView.onError("" + response.code(), "网络链接错误");
                }
            }

            @Override
            public void onFailure(Call<HttpResult<ArrayList<CourseScheduleItem>>> call, Throwable t) {
                // Transport failures such as no connection or a timeout arrive here with an empty
                // code, which sets them apart from HTTP and server errors.
                mCourseScheduleView.onError("", "网络链接错误");
            }
        });
    }

    /**
     * date must be in yyyyMMdd form; a null or empty date returns at once with no request and no
     * callback. The range covers that single day, and the same date string is passed back with the
     * result so the view can match replies to requests.
     */
    public void getCourseItemData(String userToken, final String date) {
        if (TextUtils.isEmpty(date)) {
            return;
        }
        Date day = TimeUtil.parseDateString(date, "yyyyMMdd");
        RetrofitManager.getRetrofit().create(API.class).getCourseItem(userToken, TimeUtil.getDayStartTime(day.getTime()), TimeUtil.getDayEndTime(day.getTime())).enqueue(new Callback<HttpResult<ArrayList<CourseItem>>>() {
            @Override
            public void onResponse(Call<HttpResult<ArrayList<CourseItem>>> call, Response<HttpResult<ArrayList<CourseItem>>> response) {
                if (response.code() == 200) {
                    HttpResult<ArrayList<CourseItem>> body = response.body();
                    Log.d("fbb", "onResponse: " + body.data);
                    if (body.code.equals("1000")) {
                        ArrayList<CourseItem> data = body.data;
                        mCourseScheduleView.onGetCourseItemData(date, data);
                    } else {
                        mCourseScheduleView.onError(body.code, body.msg);
                    }
                } else {
                    mCourseScheduleView.onError("" + response.code(), "网络链接错误");
                }
            }

            @Override
            public void onFailure(Call<HttpResult<ArrayList<CourseItem>>> call, Throwable t) {
                mCourseScheduleView.onError("", "网络链接错误");
            }
        });
    }

    public void getAllCourse(String userToken) {
        // Requests every course for the token; failures follow the same onError rules as the other
        // methods.
        RetrofitManager.getRetrofit().create(API.class).getAllCourse(userToken).enqueue(new Callback<HttpResult<ArrayList<Course>>>() {
            @Override
            public void onResponse(Call<HttpResult<ArrayList<Course>>> call, Response<HttpResult<ArrayList<Course>>> response) {
                if (response.code() == 200) {
                    HttpResult<ArrayList<Course>> body = response.body();
                    Log.d("fbb", "onResponse: " + body.data);
                    if (body.code.equals("1000")) {
                        ArrayList<Course> data = body.data;
                    } else {
                        mCourseScheduleView.onError(body.code, body.msg);
                    }
                } else {
                    mCourseScheduleView.onError("" + response.code(), "网络链接错误");
                }
            }

            @Override
            public void onFailure(Call<HttpResult<ArrayList<Course>>> call, Throwable t) {
                mCourseScheduleView.onError("", "网络链接错误");
            }
        });
    }

}
