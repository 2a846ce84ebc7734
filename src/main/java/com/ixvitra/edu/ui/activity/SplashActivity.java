/*
 * Launch screen that decides whether to open MainActivity or the SMS login screen. It starts
 * auto-login when possible and caches server metadata in preferences. It also checks whether the
 * privacy agreement was accepted before. If it was, routing is scheduled after 3 seconds and push
 * and crash reporting start. If not, a dialog asks first, and only acceptance starts them and
 * routes right away. The routing runnable reads the flags that the login callbacks set, so a login
 * still pending at that moment leads to the login screen.
 */
package com.ixvitra.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.PushManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.ViaxApplication;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.ixvitra.edu.bean.MetaData;
import com.ixvitra.edu.login.LoginSMSActivity;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.ui.widget.PrivateAgreementDialog;
import com.ixvitra.library.common.ViaxCallback;
import com.ixvitra.library.util.StatusBarUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity implements ViaxCallback, PrivateAgreementDialog.AgreementListener {

  /**
   * Set by onSuccess and onFail once auto-login answers.
   */
  boolean mLoginFinish = false;
  boolean mLoginSuccess = false;
  /**
   * True when auto-login cannot be tried, which sends the user straight to the login screen.
   */
  boolean toLogin = false;
  /**
   * Extras passed to the login screen. It carries checkAllAgreement as true when the agreement
   * dialog was shown during this launch.
   */
  Bundle params;
  long enterTime = 0;
  PrivateAgreementDialog privateAgreementDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    params = new Bundle();
    enterTime = System.currentTimeMillis();
    setContentView(R.layout.activity_splash);
    StatusBarUtil.setStatusBarDark(this, false);

    if (LoginManager.canAutoLogin()) {
      // This activity is the callback, so the result arrives in onSuccess or onFail.
      LoginManager.autoLogin(this);
      toLogin = false;
    } else {
      toLogin = true;
    }
    // Requested whether or not the agreement has been accepted.
    requestMetaData();
    if (SafeSharePreferenceUtil.getBoolean("agreePrivateAgreement", false)) {
      // The 3000 ms delay gives auto-login time to answer before judgeRunnable reads the flags.
      findViewById(R.id.bg_logo).postDelayed(judgeRunnable, 3000);
      startInit();
    } else {
      privateAgreementDialog = new PrivateAgreementDialog(this);
      privateAgreementDialog.setAgreementListener(this);
      privateAgreementDialog.show();
      params.putBoolean("checkAllAgreement", true);
    }
  }

  private void startInit() {
    PushManager.init();
    ViaxApplication.getInstance().initCrashReport();
  }

  @Override
  public void onAgreement(boolean isAgree) {
    // Declining finishes the screen without routing anywhere.
    if (!isAgree) {
      finish();
    } else {
      SafeSharePreferenceUtil.saveBoolean("agreePrivateAgreement", true);
      startInit();

      View logo = findViewById(R.id.bg_logo);
      // Posted without delay. If auto-login has not answered yet, the flags are still false and
      // judgeRunnable opens the login screen.
      logo.post(judgeRunnable);
    }
  }

  public void requestMetaData() {
    API api = RetrofitManager.getRetrofit().create(API.class);
    Call<HttpResult<MetaData>> call = api.getMetaData();
    call.enqueue(new Callback<HttpResult<MetaData>>() {
      @Override
      public void onResponse(Call<HttpResult<MetaData>> call, Response<HttpResult<MetaData>> response) {
        if (response.code() == 200) {
          HttpResult<MetaData> httpResult = response.body();
          // Values are stored only on HTTP 200, code "1000" and non-null data. Otherwise the
          // values saved earlier remain.
          if (httpResult.code.equals("1000")) {
            MetaData metaData = httpResult.data;
            if (metaData != null) {
              SafeSharePreferenceUtil.saveString("init_tutor_img", metaData.init_tutor_img);
              SafeSharePreferenceUtil.saveString("init_student_img", metaData.init_student_img);
              SafeSharePreferenceUtil.saveString("init_course_img", metaData.init_course_img);
              SafeSharePreferenceUtil.saveString("s_privacy_agreement", metaData.s_privacy_agreement);
              SafeSharePreferenceUtil.saveString("s_user_agreement", metaData.s_user_agreement);
              SafeSharePreferenceUtil.saveString("tugecao", metaData.tugecao);
            }
          }
        }
      }

      @Override
      public void onFailure(Call<HttpResult<MetaData>> call, Throwable t) {
      }
    });
  }

  Runnable judgeRunnable = new Runnable() {
    @Override
    public void run() {
      // Example: with auto-login possible and a success already reported, both flags are true and
      // MainActivity opens. A failure, or no answer yet, goes to the login screen with params.
      if (toLogin) {
        Intent intent = new Intent(SplashActivity.this, LoginSMSActivity.class);
        intent.putExtras(params);
        SplashActivity.this.startActivity(intent);
      } else if (mLoginFinish && mLoginSuccess) {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        SplashActivity.this.startActivity(intent);
      } else {
        Intent intent = new Intent(SplashActivity.this, LoginSMSActivity.class);
        intent.putExtras(params);
        SplashActivity.this.startActivity(intent);
      }
      // The splash always finishes after routing, so Back never returns to it.
      SplashActivity.this.finish();
    }
  };

  @Override
  protected void onDestroy() {
    // A routing still pending when the splash closes, e.g. on back, must not open a screen.
    findViewById(R.id.bg_logo).removeCallbacks(judgeRunnable);
    super.onDestroy();
  }

  @Override
  public void onSuccess(Object data) {
    mLoginFinish = true;
    mLoginSuccess = true;
  }

  @Override
  public void onFail(String code, String message) {
    mLoginFinish = true;
    mLoginSuccess = false;
    // Only code "2008" triggers a logout, and it is called with no callback.
    if ("2008".equals(code)) {
      LoginManager.logOut(null);
    }
  }
}
