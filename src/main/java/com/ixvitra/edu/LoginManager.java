/*
 * Keeps the session in the settings store and sends each kind of login through the private
 * login(). That method checks the HTTP and server codes, stores the token and user id, then
 * fetches the profile with the new token before calling onSuccess with the LoginResult. autoLogin
 * replays the stored token as type 4. logOut and the instance-state hooks only touch the stored
 * keys. The login paths call the callback without a null check, so callers must pass one.
 */
package com.ixvitra.edu;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.ixvitra.edu.bean.LoginResult;
import com.ixvitra.edu.bean.UserInfo;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.library.common.ViaxCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logged-in session: token, user id and profile, kept in the settings store across starts.
 * Every login goes through app/login/postLogin (or bindPhone), then loads the profile.
 */
public class LoginManager {

    /** Login types of app/login/postLogin. */
    static final int TYPE_SMS_CODE = 1;
    static final int TYPE_PASSWORD = 2;
    static final int TYPE_WEIXIN = 3;
    static final int TYPE_TOKEN = 4;

    /**
     * KEY_TOKEN and KEY_USER_ID also serve as the Bundle keys in onSaveInstanceState.
     */
    private static final String KEY_TOKEN = "login_token";
    private static final String KEY_USER_ID = "login_user_id";
    private static final String KEY_USER_INFO = "login_user_info";
    /** Where PushManager keeps the device's push token. */
    public static final String KEY_PUSH_TOKEN = "tpns_token";

    /**
     * Only the token is checked; a session restored from a Bundle counts as logged in even before
     * any profile is stored.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public static String getToken() {
        return SafeSharePreferenceUtil.getString(KEY_TOKEN, "");
    }

    public static void setToken(String token) {
        SafeSharePreferenceUtil.saveString(KEY_TOKEN, token);
    }

    public static String getUserId() {
        return SafeSharePreferenceUtil.getString(KEY_USER_ID, "");
    }

    public static void setUserId(String userId) {
        SafeSharePreferenceUtil.saveString(KEY_USER_ID, userId);
    }

    /**
     * Returns null when no profile is stored. A new Gson is built on each call.
     */
    public static UserInfo getUserInfo() {
        String json = SafeSharePreferenceUtil.getString(KEY_USER_INFO, null);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public static void setUserInfo(UserInfo userInfo) {
        // Saving null removes the key from SharedPreferences, so getUserInfo then returns null.
        SafeSharePreferenceUtil.saveString(KEY_USER_INFO, userInfo == null ? null : new Gson().toJson(userInfo));
    }

    /** A stored session can be tried again at start. */
    public static boolean canAutoLogin() {
        return isLogin();
    }

    public static void autoLogin(ViaxCallback callback) {
        // Sends only the stored token and the push token; with nothing stored the token goes out
        // as an empty string.
        login(api().login(TYPE_TOKEN, null, null, null, null, null, getToken(), null, pushToken()), callback);
    }

    public static void loginBySmsCode(String phone, String code, ViaxCallback callback) {
        login(api().login(TYPE_SMS_CODE, phone, null, code, null, null, null, null, pushToken()), callback);
    }

    public static void loginByPassword(String phone, String password, ViaxCallback callback) {
        login(api().login(TYPE_PASSWORD, phone, password, null, null, null, null, null, pushToken()), callback);
    }

    public static void loginByWeixin(String openid, String unionid, ViaxCallback callback) {
        // The API takes unionid before openid, the reverse of this method's parameters.
        login(api().login(TYPE_WEIXIN, null, null, null, unionid, openid, null, null, pushToken()), callback);
    }

    public static void bindPhone(String phone, String openid, String unionid, String code, ViaxCallback callback) {
        // bindPhone answers with the same LoginResult, so it also stores the session and loads the
        // profile.
        login(api().bindPhone(phone, openid, unionid, code, pushToken()), callback);
    }

    /** Forgets the session; the callback, when given, hears of it. */
    public static void logOut(ViaxCallback callback) {
        // The token is cleared first, so isLogin turns false at once; the callback gets null as
        // its result.
        setToken("");
        setUserId("");
        setUserInfo(null);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public static void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only the token and user id go into the Bundle, not the profile, so after a restore
        // getUserInfo may return null until the next login.
        if (outState != null) {
            outState.putString(KEY_TOKEN, getToken());
            outState.putString(KEY_USER_ID, getUserId());
        }
    }

    /** Puts back a session that the process lost while the store still had none. */
    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        // A restore happens only when the store has no token, so a saved Bundle never overwrites a
        // login made since.
        if (savedInstanceState != null && !isLogin()) {
            String token = savedInstanceState.getString(KEY_TOKEN);
            if (!TextUtils.isEmpty(token)) {
                setToken(token);
                setUserId(savedInstanceState.getString(KEY_USER_ID));
            }
        }
    }

    /**
     * A new API proxy is created on each call.
     */
    private static API api() {
        return RetrofitManager.getRetrofit().create(API.class);
    }

    private static String pushToken() {
        // Null until PushManager has registered, in which case logins send a null push token.
        return SafeSharePreferenceUtil.getString(KEY_PUSH_TOKEN, null);
    }

    private static void login(Call<HttpResult<LoginResult>> call, final ViaxCallback callback) {
        call.enqueue(new Callback<HttpResult<LoginResult>>() {
            @Override
            public void onResponse(Call<HttpResult<LoginResult>> call, Response<HttpResult<LoginResult>> response) {
                HttpResult<LoginResult> result = response.body();
                if (response.code() != 200 || result == null) {
                    callback.onFail("" + response.code(), "登录失败");
                } else if (!"1000".equals(result.code) || result.data == null) {
                    callback.onFail(result.code, result.msg);
                } else {
                    // The token and user id are stored before the profile request, so the session
                    // stands even if that request fails.
                    setToken(result.data.token);
                    setUserId(result.data.userId);
                    loadUserInfo(result.data, callback);
                }
            }

            @Override
            public void onFailure(Call<HttpResult<LoginResult>> call, Throwable t) {
                callback.onFail("-1", "网络链接错误");
            }
        });
    }

    /** The login stands once the token is kept; the profile is loaded before the caller hears. */
    private static void loadUserInfo(final LoginResult loginResult, final ViaxCallback callback) {
        // The new token is passed explicitly rather than read back from the store.
        api().getUserInfo(loginResult.token).enqueue(new Callback<HttpResult<UserInfo>>() {
            @Override
            public void onResponse(Call<HttpResult<UserInfo>> call, Response<HttpResult<UserInfo>> response) {
                HttpResult<UserInfo> result = response.body();
                // A failed profile load keeps whatever profile was stored before; onSuccess is
                // called on every path with the LoginResult.
                if (response.code() == 200 && result != null && "1000".equals(result.code) && result.data != null) {
                    setUserInfo(result.data);
                }
                callback.onSuccess(loginResult);
            }

            @Override
            public void onFailure(Call<HttpResult<UserInfo>> call, Throwable t) {
                callback.onSuccess(loginResult);
            }
        });
    }
}
