/*
 * Settings screen that shows the app version name, a masked account phone number and the image
 * cache size, and keeps two mobile-data switches in preferences. On create it also asks the server
 * for version info. A "new version" tip is shown or hidden in onStart and again after a successful
 * server reply. The tip depends only on whether Bugly currently holds upgrade info. Clicks handle
 * logout, the upgrade check, the about screen, clearing the cache on a worker thread and changing
 * the password.
 */
package com.ixvitra.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.ixvitra.edu.bean.UserInfo;
import com.ixvitra.edu.bean.VersionInfo;
import com.ixvitra.edu.login.LoginSMSActivity;
import com.ixvitra.edu.login.PasswordForgetActivity;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.network.image.GlideCache;
import com.ixvitra.library.blurview.BlurringView;
import com.ixvitra.library.common.ViaxCallback;
import com.ixvitra.library.util.APKVersionCodeUtils;
import com.ixvitra.library.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  private BlurringView mBlurringView;
  /**
   * Set once in onCreate and updated again after a cache clear finishes, from the UI thread.
   */
  TextView mTvCacheSize;
  private TextView mTvVerName;
  private View mTvNewVersionTips;
  private Switch mSwitch4GPlay;
  private Switch mSwitch4GDownload;
  private TextView mTvAccount;

  /**
   * Holds the payload of the last successful version request. It stays null until the server
   * replies with code "1000" and is never cleared afterwards.
   */
  VersionInfo mVersionData = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_setting);
    findViewById(R.id.bt_close).setOnClickListener(this);
    findViewById(R.id.btn_logout).setOnClickListener(this);
    findViewById(R.id.layout_check_version).setOnClickListener(this);
    findViewById(R.id.layout_clear_cache).setOnClickListener(this);
    findViewById(R.id.layout_about).setOnClickListener(this);
    findViewById(R.id.layout_modify_password).setOnClickListener(this);

    mTvCacheSize = ((TextView) findViewById(R.id.tv_cache_size));

    mTvVerName = ((TextView) findViewById(R.id.tv_ver_name));
    mTvNewVersionTips = findViewById(R.id.tv_new_version_tips);
    mSwitch4GPlay = (Switch) findViewById(R.id.switch_allow_4g_play);
    mSwitch4GDownload = (Switch) findViewById(R.id.switch_allow_4g_download);

    // The saved values are applied before the listeners are attached. This way, setting the
    // initial state does not fire onCheckedChanged and write the same values back.
    mSwitch4GPlay.setChecked(SafeSharePreferenceUtil.getBoolean("allow_4g_play", false));
    mSwitch4GDownload.setChecked(SafeSharePreferenceUtil.getBoolean("allow_4g_download", false));

    mSwitch4GPlay.setOnCheckedChangeListener(this);
    mSwitch4GDownload.setOnCheckedChangeListener(this);

    String verName = APKVersionCodeUtils.getVerName(this);
    mTvVerName.setText(verName);

    mTvAccount = (TextView) findViewById(R.id.tv_account);
    UserInfo userInfo = LoginManager.getUserInfo();
    // Without user info or with an empty phone number, the account view keeps the text from the
    // layout.
    if (userInfo != null && !TextUtils.isEmpty(userInfo.phone)) {
      mTvAccount.setText(Utils.blurPhoneNum(userInfo.phone));
    }
    // The version request returns asynchronously, while the cache size is computed right away.
    requestVersionInfo();
    mTvCacheSize.setText(GlideCache.getTotalCacheSizeText());
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every return to the screen, so the tip follows whatever upgrade info Bugly holds at
    // that moment.
    updateVerInfoView();
  }

  private void updateVerInfoView() {
    // Visibility depends only on Bugly's upgrade info and not on mVersionData.
    if (Beta.getUpgradeInfo() == null) {
      mTvNewVersionTips.setVisibility(View.GONE);
    } else {
      mTvNewVersionTips.setVisibility(View.VISIBLE);
    }
  }

  private void requestVersionInfo() {
    API api = RetrofitManager.getRetrofit().create(API.class);
    // Both arguments are fixed values passed to the endpoint as they are.
    Call<HttpResult<VersionInfo>> call = api.getAppVersionInfo("22", "4");
    call.enqueue(new Callback<HttpResult<VersionInfo>>() {
      @Override
      public void onResponse(Call<HttpResult<VersionInfo>> call, Response<HttpResult<VersionInfo>> response) {
        // The payload is kept only on HTTP 200 with body code "1000". Any other reply, or a
        // network failure, leaves mVersionData and the tip unchanged.
        if (response.code() == 200) {
          HttpResult<VersionInfo> httpResult = response.body();
          if (httpResult.code.equals("1000")) {
            mVersionData = httpResult.data;
            updateVerInfoView();
          }
        }
      }

      @Override
      public void onFailure(Call<HttpResult<VersionInfo>> call, Throwable t) {
        Log.d("fbb", "onFailure: ");
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_logout:
        // The login screen opens only after logout succeeds. On failure, the server message is
        // shown as a toast and the user stays here.
        LoginManager.logOut(new ViaxCallback() {
          @Override
          public void onSuccess(Object data) {
            Intent intent = new Intent(SettingActivity.this, LoginSMSActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); //打开时，之前的activity都会被清除
            // Android honours FLAG_ACTIVITY_CLEAR_TASK only together with FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SettingActivity.this.startActivity(intent);
          }

          @Override
          public void onFail(String code, String message) {
            ToastUtils.showLong(message);
          }
        });
        break;
      case R.id.bt_close:
        finish();
        break;
      case R.id.layout_check_version:
        // With no upgrade info, the user only sees a toast and nothing is fetched. Otherwise the
        // details are logged and Bugly is asked to run its upgrade check.
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo == null) {
          ToastUtils.showShort("当前已是最新版本");
        } else { // 经过检查后可以取到更新信息
          Log.d("UpgradeInfo", "id: " + upgradeInfo.id + "\n标题: " + upgradeInfo.title + "\n升级说明: " + upgradeInfo.newFeature
              + "\nversionCode: " + upgradeInfo.versionCode + "\nversionName: " + upgradeInfo.versionName
              + "\n发布时间: " + upgradeInfo.publishTime + "\n安装包Md5: " + upgradeInfo.apkMd5
              + "\n安装包下载地址: " + upgradeInfo.apkUrl + "\n安装包大小: " + upgradeInfo.fileSize
              + "\n弹窗间隔（ms）: " + upgradeInfo.popInterval + "\n弹窗次数: " + upgradeInfo.popTimes
              + "\n发布类型（0:测试 1:正式）: " + upgradeInfo.publishType + "\n弹窗类型（1:建议 2:强制 3:手工）: " + upgradeInfo.upgradeType);
          Beta.checkAppUpgrade();
        }
        break;
      case R.id.layout_about:
        startActivity(new Intent(this, AboutActivity.class));
        break;
      case R.id.layout_clear_cache:
        clearCacheInBackground();
        break;
      case R.id.layout_modify_password:
        startActivity(new Intent(SettingActivity.this, PasswordForgetActivity.class));
        break;
    }
  }

  /**
   * Keeps the most recent clearing thread, so a second clear is not started while one is still
   * running.
   */
  Thread mClearThread;

  private void clearCacheInBackground() {
    // Taps while a clear is still alive are ignored. Once the thread ends, the next tap starts a
    // new one.
    if (mClearThread == null || !mClearThread.isAlive()) {
      mClearThread = new Thread(new Runnable() {
        @Override public void run() {
          // Glide requires clearDiskCache to be called off the main thread, which is why this work
          // runs on its own thread.
          Glide.get(SettingActivity.this).clearDiskCache();
          ToastUtils.showShort("缓存已清理");

          // Posting through any attached view brings the work back to the UI thread. There the
          // cache size is measured again after clearing.
          mTvAccount.post(new Runnable() {
            @Override public void run() {
              mTvCacheSize.setText(GlideCache.getTotalCacheSizeText());
            }
          });
        }
      });
      mClearThread.start();
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The switch is matched by identity, and its current checked state is written under its own
    // preference key.
    if (buttonView == mSwitch4GPlay) {
      SafeSharePreferenceUtil.saveBoolean("allow_4g_play", buttonView.isChecked());
    } else if (buttonView == mSwitch4GDownload) {
      SafeSharePreferenceUtil.saveBoolean("allow_4g_download", buttonView.isChecked());
    }
  }
}
