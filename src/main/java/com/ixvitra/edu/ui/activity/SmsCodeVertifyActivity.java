/*
 * Screen that checks an SMS code. It reads its purpose, a phone number and two account ids from
 * the intent extras. A resend countdown on the button starts as soon as the screen opens. When the
 * code widget reports a complete code, the code goes either to SMS login or to binding the phone
 * to a WeChat account, depending on the type. On success, the tracked activities are closed and
 * MainActivity is opened. A resend asks the server for a new code and restarts the countdown.
 */
package com.ixvitra.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.TopActivityManager;
import com.ixvitra.edu.ViaxApplication;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.bean.UserInfo;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.network.ViaxResponeBody;
import com.ixvitra.edu.presenter.LoginView;
import com.ixvitra.edu.ui.widget.SmsVertifyCode;
import com.ixvitra.library.common.ViaxCallback;
import com.ixvitra.library.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsCodeVertifyActivity extends BaseActivity implements View.OnClickListener, SmsVertifyCode.OnInputListener, LoginView {
  TextView mTvPhoneNum;
  SmsVertifyCode mSmsVertifyCode;
  TextView mTvReGetSmsCode;

  /**
   * Expected to be one of the two CODE_TYPE constants. With any other value, onSucess takes
   * neither branch.
   */
  String type;
  String mPhoneNum;
  /**
   * The openid and unionid extras are used only in the bind branch.
   */
  String openid;
  String unionid;

  /**
   * True while the countdown is ticking.
   */
  private boolean mCountDownRunning = false;
  /**
   * The number shown on the button, reduced by one on each tick.
   */
  private int mCountNum = 60;

  /**
   * 验证码用途类型：登录
   */
  public static final String CODE_TYPE_LOGIN = "CODE_TYPE_LOGIN";
  /**
   * 验证码用途类型：绑定微信账号
   */
  public static final String CODE_TYPE_BIND_WEIXIN = "CODE_TYPE_BIND_WEIXIN";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_sms_vertify);

    Intent intent = getIntent();
    type = intent.getStringExtra("type");
    mPhoneNum = intent.getStringExtra("phoneNum");
    openid = intent.getStringExtra("openid");
    unionid = intent.getStringExtra("unionid");

    mTvReGetSmsCode = ((TextView) findViewById(R.id.bt_reget_smscode));
    mTvPhoneNum = ((TextView) findViewById(R.id.tv_phone_number));
    mSmsVertifyCode = ((SmsVertifyCode) findViewById(R.id.edit_sms_code));

    mTvPhoneNum.setText("验证码已经发送至手机" + Utils.blurPhoneNum(mPhoneNum));

    mTvReGetSmsCode.setOnClickListener(this);
    mSmsVertifyCode.setOnInputListener(this);
    // The flag is still false on a fresh instance, so the countdown always starts when the screen
    // is created.
    if (!mCountDownRunning) {
      mTvReGetSmsCode.post(mCountDownRunnable);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  protected void onStart() {
    super.onStart();

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bt_reget_smscode:
        // The button is disabled at once, so a second tap cannot land before the first tick runs.
        mTvReGetSmsCode.setClickable(false);
        mTvReGetSmsCode.post(mCountDownRunnable);
        regetSmsCode();
        break;
    }
  }

  private void regetSmsCode() {
    API api = RetrofitManager.getRetrofit().create(API.class);
    // The bind type sends one fixed template value, and every other type sends the other.
    Call<ViaxResponeBody> call = api.getSmsCode(mPhoneNum, CODE_TYPE_BIND_WEIXIN.equals(type) ? "35506" : "35505");
    call.enqueue(new Callback<ViaxResponeBody>() {
      @Override
      public void onResponse(Call<ViaxResponeBody> call, Response<ViaxResponeBody> response) {
        // HTTP 200 with code "1000" only logs. Another body code shows the server message, and a
        // non-200 reply or a failure shows a generic toast. The countdown keeps running in every
        // case.
        if (response.code() == 200) {
          ViaxResponeBody viaxResponeBody = response.body();
          if (viaxResponeBody.getCode().equals("1000")) {
            Log.d("fbb", "获取验证码成功");
          } else {
            Toast.makeText(SmsCodeVertifyActivity.this, viaxResponeBody.getMsg(), Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(SmsCodeVertifyActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onFailure(Call<ViaxResponeBody> call, Throwable t) {
        Toast.makeText(SmsCodeVertifyActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * 60秒倒计时 Action
   */
  Runnable mCountDownRunnable = new Runnable() {
    @Override public void run() {

      // Trace: starting at 60, the ticks show 60 down to 2, about one second apart. When the count
      // reaches 1, the next tick resets the text and enables the button. The count is then set to
      // 59, so each later countdown shows 59 down to 2.
      if (mCountNum > 1) {
        mCountDownRunning = true;
        mTvReGetSmsCode.setClickable(false);
        mTvReGetSmsCode.setText("重新发送(" + mCountNum + ")");
        mCountNum--;
        // The runnable posts itself again through the button's handler until the else branch stops
        // it.
        mTvReGetSmsCode.postDelayed(mCountDownRunnable, 1000);
      } else {
        mCountDownRunning = false;
        mTvReGetSmsCode.setText("重新发送");
        mTvReGetSmsCode.setClickable(true);
        mCountNum = 59;
      }
    }
  };

  @Override public void onInput() {
  }

  /**
   * Called with the entered code. The progress dialog shown here is dismissed in both success and
   * failure callbacks of either branch.
   */
  @Override
  public void onSucess(String code) {
    showProgressDialog();
    if (CODE_TYPE_LOGIN.equals(type)) {
      LoginManager.loginBySmsCode(mPhoneNum, code, new ViaxCallback() {
        @Override public void onSuccess(Object data) {
          dismissProgressDialog();
          // All tracked activities are closed before MainActivity starts, so Back cannot lead into
          // the login flow again.
          TopActivityManager.getInstance().closeAllActivity();
          Intent intent = new Intent(ViaxApplication.getContext(), MainActivity.class);
          SmsCodeVertifyActivity.this.startActivity(intent);
        }

        @Override public void onFail(String code, String message) {
          dismissProgressDialog();
          ToastUtils.showLong(message);
        }
      });
    } else if (CODE_TYPE_BIND_WEIXIN.equals(type)) {
      LoginManager.bindPhone(mPhoneNum, openid, unionid, code, new ViaxCallback() {
        @Override public void onSuccess(Object data) {
          dismissProgressDialog();
          TopActivityManager.getInstance().closeAllActivity();
          Intent intent = new Intent(ViaxApplication.getContext(), MainActivity.class);
          SmsCodeVertifyActivity.this.startActivity(intent);
        }

        @Override public void onFail(String code, String message) {
          dismissProgressDialog();
          ToastUtils.showLong(message);
        }
      });
    }
  }

  /**
   * Shows the failure message as a long toast.
   */
  @Override
  public void loginFail(String code, String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onLoginSuccess(UserInfo userInfo) {

  }
}
