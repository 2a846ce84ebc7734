/*
 * Loads the full course list once and splits it by the is_vc flag. Courses with is_vc 1 get their
 * cover and tutor photo paths prefixed with the response's vc_fs base and go to the RcCourseView;
 * all others go to the LiveCourseView. Which view exists depends on the constructor used, so each
 * callback is null-checked. An HTTP status other than 200, a body code other than "1000", or a
 * transport failure is reported through the matching fail callback with no detail.
 */
package com.ixvitra.edu.presenter;

import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.bean.Teacher;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TypeCoursePresenter {

    private LiveCourseView mLiveCourseView;
    private RcCourseView mRcCourseView;

    /**
     * Each constructor sets one view and leaves the other null, so a presenter delivers only one
     * of the two lists; the other list is built and then dropped.
     */
    public TypeCoursePresenter(LiveCourseView liveCourseView) {
        this.mLiveCourseView = liveCourseView;
    }

    public TypeCoursePresenter(RcCourseView rcCourseView) {
        this.mRcCourseView = rcCourseView;
    }

    public void getAllCourse(String userToken) {
        RetrofitManager.getRetrofit().create(API.class).getAllCourse(userToken).enqueue(new Callback<HttpResult<ArrayList<Course>>>() {
            @Override
            public void onResponse(Call<HttpResult<ArrayList<Course>>> call, Response<HttpResult<ArrayList<Course>>> response) {
                if (response.code() == 200) {
                    HttpResult<ArrayList<Course>> body = response.body();
                    if (body.code.equals("1000")) {
                        ArrayList<Course> data = body.data;
                        ArrayList<Course> liveCourseData = new ArrayList<>();
                        ArrayList<Course> rcCourseData = new ArrayList<>();
                        //分离导播课程和录播课程
                        for (Course course: data) {
                            if (course.is_vc == 1) {
                                processVcRelativeUrl(course,body.vc_fs);
                                rcCourseData.add(course);
                            } else {
                                liveCourseData.add(course);
                            }
                        }
                        if (mLiveCourseView != null) {
                            mLiveCourseView.onGetLiveCourseSuccess(liveCourseData);
                        }
                        if (mRcCourseView != null) {
                            mRcCourseView.onGetRcCourseSuccess(rcCourseData);
                        }
                    } else {
                        if (mLiveCourseView != null) {
                            mLiveCourseView.onGetLiveCourseFail();
                        }
                        if (mRcCourseView != null) {
                            mRcCourseView.onGetRcCourseFail();
                        }
                    }
                } else {
                    if (mLiveCourseView != null) {
                        mLiveCourseView.onGetLiveCourseFail();
                    }
                    if (mRcCourseView != null) {
                        mRcCourseView.onGetRcCourseFail();
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResult<ArrayList<Course>>> call, Throwable t) {
                if (mLiveCourseView != null) {
                    mLiveCourseView.onGetLiveCourseFail();
                }
                if (mRcCourseView != null) {
                    mRcCourseView.onGetRcCourseFail();
                }
            }
        });
    }

    //处理课程相关的url，加上vc_fs前缀
    private void processVcRelativeUrl(Course course, String vc_fs){
        // Mutates the course in place and prepends on every call, so running it twice on the same
        // object would double the prefix; e.g. base "b/" with "x.jpg" would become "b/b/x.jpg".
        if (course.is_vc == 1) {
            //课程封面
            course.cover_url = vc_fs + course.cover_url;
            // A null or empty tutor list is skipped; each tutor's photo gets the same prefix as
            // the cover.
            if (course.tutorList != null && course.tutorList.size() > 0){
                for (int i = 0; i < course.tutorList.size(); i++){
                    Teacher teacher = course.tutorList.get(i);
                    teacher.photo = vc_fs + teacher.photo;
                }
            }
        }
    }
}
