/*
 * Shows the signed-in user's profile on a tab page and sends taps to the profile, orders, settings
 * and help screens. The view is inflated once and reused, so the widget fields and click listeners
 * are bound a single time. Each onStart first paints the user cached in LoginManager, then fetches
 * fresh data with the stored token; a successful reply is cached back and painted again. mActivity
 * is set on attach and cleared on detach, and refreshView uses it to skip painting while the
 * fragment is detached.
 */
package com.ixvitra.edu.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseFragment;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.ixvitra.edu.bean.UserInfo;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.ui.activity.H5MainActivity;
import com.ixvitra.edu.ui.activity.OrderActivity;
import com.ixvitra.edu.ui.activity.SettingActivity;
import com.ixvitra.edu.ui.activity.UserInfoActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainMyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls, so later calls return this same view instead of inflating a
     * new one.
     */
    View mContentView;
    /**
     * Set in onAttach(Activity) and cleared in onDetach; refreshView treats null as detached and
     * paints nothing.
     */
    Activity mActivity;
    ViewGroup mBtSetting;
    ImageView mImgHeader;
    TextView mTvName;
    TextView mTvSchool;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and wire listeners only on the first call; the header image is both the avatar
        // display and the button that opens the profile screen.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_main_my, container, false);
            mContentView.findViewById(R.id.img_header).setOnClickListener(this);
            mContentView.findViewById(R.id.layout_order).setOnClickListener(this);
            mContentView.findViewById(R.id.layout_help).setOnClickListener(this);
            mBtSetting = mContentView.findViewById(R.id.layout_setting);
            mImgHeader = mContentView.findViewById(R.id.img_header);
            mTvName = mContentView.findViewById(R.id.tv_real_name);
            mTvSchool = mContentView.findViewById(R.id.tv_school);
            mBtSetting.setOnClickListener(this);
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The cached user is painted at once so the page is not blank while the request below
        // runs; its reply paints again if it succeeds.
        refreshView(LoginManager.getUserInfo());
        requestUserInfo();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * A null userInfo leaves the widgets as they were. The school line uses INVISIBLE, so it keeps
     * its space in the layout: an empty school hides it, a school such as "North High" shows it.
     */
    private void refreshView(UserInfo userInfo) {
        if (mActivity == null)
            return;
        if (userInfo != null) {
            // Glide shows the default student header while the avatar URL loads.
            Glide.with(getContext()).load(userInfo.avatar)
                    .placeholder(R.mipmap.ic_header_student_normal)
                    .into(mImgHeader);
            mTvName.setText(userInfo.nickname);
            if (!TextUtils.isEmpty(userInfo.school)) {
                mTvSchool.setVisibility(View.VISIBLE);
                mTvSchool.setText(userInfo.school);
            } else {
                mTvSchool.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Asynchronous request with the stored token; Retrofit on Android delivers these callbacks on
     * the main thread, so refreshView can touch the widgets directly.
     */
    private void requestUserInfo() {
        RetrofitManager.getRetrofit().create(API.class).getUserInfo(LoginManager.getToken()).enqueue(new Callback<HttpResult<UserInfo>>() {
            @Override
            public void onResponse(Call<HttpResult<UserInfo>> call, Response<HttpResult<UserInfo>> response) {
                // Only HTTP 200 is examined; other statuses produce no update and no message.
                // Inside it, the server code "1000" means success, so the user is cached in
                // LoginManager and painted; any other code toasts the HTTP status with the server
                // message, e.g. "200 token expired".
                if (response.code() == 200) {
                    HttpResult<UserInfo> body = response.body();
                    Log.d("fbb", "onResponse: "+body.data);
                    if (body.code.equals("1000")) {
                        LoginManager.setUserInfo(body.data);
                        refreshView(body.data);
                    } else {
                        ToastUtils.showLong(response.code() + " " + body.msg);
                    }

                }
            }

            @Override
            public void onFailure(Call<HttpResult<UserInfo>> call, Throwable t) {
                // Transport failures such as no connection or a timeout show a fixed network-error
                // toast and leave the cached profile on screen.
                ToastUtils.showLong("网络链接错误");
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Each tappable row starts its own screen; ids not listed here are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_header:
                startActivity(new Intent(getContext(), UserInfoActivity.class));
                break;
            case R.id.layout_order:
                startActivity(new Intent(getContext(), OrderActivity.class));
                break;
            case R.id.layout_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.layout_help:
                // Help opens only when the "tugecao" preference holds a base address. The user
                // fields are appended URL-encoded as a query, e.g. base +
                // "?openid=42&nickname=Ann&avatar=pic"; without a cached user they are empty.
                String helpTugecao = SafeSharePreferenceUtil.getString("tugecao", "");
                UserInfo userInfo = LoginManager.getUserInfo();
                if (!TextUtils.isEmpty(helpTugecao)) {
                    // The openid comes from LoginManager.getUserId(), independently of whether a
                    // UserInfo is cached.
                    String query = "?openid=" + LoginManager.getUserId() + "&nickname=" + (userInfo == null ? "" : Uri.encode(userInfo.nickname))
                            + "&avatar=" + (userInfo == null ? "" : Uri.encode(userInfo.avatar));
                    helpTugecao += query;
                    // Opens the combined URL in the in-app web page titled Help/Feedback.
                    H5MainActivity.startH5Page(getContext(), helpTugecao, "帮助/反馈");
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
