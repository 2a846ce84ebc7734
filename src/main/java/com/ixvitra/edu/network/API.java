/*
 * Declares the main app's Retrofit endpoints; Retrofit turns each method into a Call that POSTs to
 * the given path under the base URL and parses the reply with the Gson converter. Methods marked
 * @FormUrlEncoded send their @Field arguments as a FormBody. When built from RetrofitManager's
 * Retrofit, DefaultParamsInterceptor extends that FormBody with common fields and TokenInterceptor
 * adds a token header.
 */
package com.ixvitra.edu.network;

import com.ixvitra.edu.bean.Area;
import com.ixvitra.edu.bean.Course;
import com.ixvitra.edu.bean.CourseDetail;
import com.ixvitra.edu.bean.CourseItem;
import com.ixvitra.edu.bean.CourseReplay;
import com.ixvitra.edu.bean.CourseScheduleItem;
import com.ixvitra.edu.bean.LiveRoomSetting;
import com.ixvitra.edu.bean.LoginResult;
import com.ixvitra.edu.bean.MetaData;
import com.ixvitra.edu.bean.Order;
import com.ixvitra.edu.bean.OrderDetail;
import com.ixvitra.edu.bean.UserInfo;
import com.ixvitra.edu.bean.VersionInfo;
import com.ixvitra.player.business.bean.VcCourseVideo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface API {
    /**
     * Not form-encoded, so no FormBody is built and DefaultParamsInterceptor, which only rewrites
     * FormBody, adds no plat or version fields to this request.
     */
    @POST("conf/getAppInit")
    Call<HttpResult<MetaData>> getMetaData();

    /**
     * The reply is parsed into ViaxResponeBody rather than an HttpResult wrapper.
     */
    @FormUrlEncoded
    @POST("conf/send")
    Call<ViaxResponeBody> getSmsCode(@Field("phone") String phoneNumber, @Field("sms_sub_type") String type);

    @FormUrlEncoded
    @POST("conf/checkSms")
    Call<ViaxResponeBody> vertifySmsCode(@Field("phone") String phone, @Field("sms_code") String code);

    @FormUrlEncoded
    @POST("app/login/postLogin")
    Call<HttpResult<LoginResult>> login(@Field("type") int type, @Field("phone") String phone, @Field("password") String password, @Field("vcode") String vcode, @Field("unionid") String unionid, @Field("openid") String openid, @Field("token") String token, @Field("accessToken") String accessToken, @Field("tpns_token") String tpns_token);

    @FormUrlEncoded
    @POST("app/login/bindPhone")
    Call<HttpResult<LoginResult>> bindPhone(@Field("phone") String phone, @Field("openid") String openid, @Field("unionid") String unionid, @Field("vcode") String vcode, @Field("tpns_token") String tpns_token);

    /**
     * Uses the raw HttpResult type, so no payload type is given.
     */
    @FormUrlEncoded
    @POST("app/settings/setPass")
    Call<HttpResult> setPass(@Field("phone") String phone, @Field("vcode") String vcode, @Field("password") String password);


    /**
     * Like getMetaData, this has no form body and gets no common fields.
     */
    @POST("app/settings/getOtherInfo")
    Call<HttpResult<List<Area>>> getAreaMetaData();

    @FormUrlEncoded
    @POST("app/settings/updateUser")
    Call<HttpResult> updateUserInfo(@Field("token") String token, @Field("nickname") String nickname, @Field("gender") String gender, @Field("province_id") String provinceId, @Field("city_id") String cityId, @Field("avatar") String avatar);


    @FormUrlEncoded
    @POST("app/settings/getUserInfo")
    Call<HttpResult<UserInfo>> getUserInfo(@Field("token") String token);


    //app版本信息
    @FormUrlEncoded
    @POST("app/settings/getAppInfo")
    Call<HttpResult<VersionInfo>> getAppVersionInfo(@Field("client") String client, @Field("platform") String platform);

    /**
     * start_date and end_date are longs sent as decimal text.
     */
    @FormUrlEncoded
    @POST("crm/student/getStudentDaySchedule")
    Call<HttpResult<ArrayList<CourseItem>>> getCourseItem(@Field("token") String userToken, @Field("start_date") long starttime, @Field("end_date") long endtime);

    @FormUrlEncoded
    @POST("crm/student/getStudentSchedule")
    Call<HttpResult<ArrayList<CourseScheduleItem>>> getCourseSchedule(@Field("token") String userToken, @Field("start_date") long starttime, @Field("end_date") long endtime);

    @FormUrlEncoded
    @POST("crm/student/getStudentOrder")
    Call<HttpResult<List<Order>>> getOrderList(@Field("token") String userToken);

    /**
     * Takes no token field; only the orderId field selects the order, while TokenInterceptor still
     * attaches its header.
     */
    @FormUrlEncoded
    @POST("crm/student/getStudentOrderDetail")
    Call<HttpResult<OrderDetail>> getOrderDetail(@Field("orderId") String orderid);


    @FormUrlEncoded
    @POST("crm/student/getStudentCourseAll")
    Call<HttpResult<ArrayList<Course>>> getAllCourse(@Field("token") String userToken);

    @FormUrlEncoded
    @POST("crm/student/getStudentCourseDetail")
    Call<HttpResult<CourseDetail>> getCourseDetail(@Field("token") String userToken, @Field("rpid") String rpid);


    @FormUrlEncoded
    @POST("crm/student/csi")
    Call<HttpResult> csi(@Field("schedule_id") String schedule_id, @Field("client") int client, @Field("platform") int platform, @Field("type") int type, @Field("taid") String taid);


    /**
     * The Java parameter is schedule_id, but the field sent is scheduleId, unlike the schedule_id
     * field used by csi and getCourseReplayList.
     */
    @FormUrlEncoded
    @POST("app/settings/getSetRoomInfo")
    Call<HttpResult<LiveRoomSetting>> getRoomSettingInfo(@Field("scheduleId") String schedule_id);


    @FormUrlEncoded
    @POST("crm/student/getCourseReplayList")
    Call<HttpResult<List<CourseReplay>>> getCourseReplayList(@Field("token") String userToken, @Field("schedule_id") String schedule_id);

    /**
     * Parsed into VcHttpResult, whose payload field is detail, not HttpResult.
     */
    @FormUrlEncoded
    @POST("crm/student/getVcCourseVideo")
    Call<VcHttpResult<VcCourseVideo>> getVcCourseVideo(@Field("pid") String pid);

    @FormUrlEncoded
    @POST("crm/student/savePlayHistory")
    Call<HttpResult> savePlayHistory(@Field("rp_sc_id") String rp_sc_id, @Field("token") String userToken, @Field("play_length") long playLength);

}
