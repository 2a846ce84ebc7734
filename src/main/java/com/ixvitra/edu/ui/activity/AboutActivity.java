/*
 * Shows the about screen and routes its three clickable rows. The two agreement rows open a web
 * page whose URL is read from shared preferences, with a built-in fallback. The unregister button
 * opens a web page built from a host property, the current user's phone and the login token. All
 * navigation goes through H5MainActivity.
 */
package com.ixvitra.edu.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // All three views share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.layout_privacy_agreement).setOnClickListener(this);
        findViewById(R.id.layout_use_agreement).setOnClickListener(this);
        findViewById(R.id.btn_unregist_account).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_privacy_agreement: {
                // A stored value takes priority over the fallback. If an empty string is stored,
                // the check below skips opening any page.
                String url = SafeSharePreferenceUtil.getString("s_privacy_agreement", "https://www.eduapp.example/ap/sp.html");
                if (!TextUtils.isEmpty(url)) {
                    H5MainActivity.startH5Page(this, url, "隐私政策");
                }
            }
            break;
            case R.id.layout_use_agreement: {
                String url = SafeSharePreferenceUtil.getString("s_user_agreement", "https://www.eduapp.example/ap/su.html");
                if (!TextUtils.isEmpty(url)) {
                    H5MainActivity.startH5Page(this, url, "使用协议");
                }
            }
            break;
            case R.id.btn_unregist_account: {
                new H5MainActivity.Builder()
                        .setContext(this)
                        .setUrl(System.getProperty("ixvitra.page.host", "https://appweb.eduapp.example/") + "logout")
                        .addUrlParam("phone", LoginManager.getUserInfo().phone)
                        .addUrlParam("userid", LoginManager.getToken())
                        .useTitleBar(false)
                        .useWebTitle(true)
                        .buildAndGo();
            }
            break;
            default: {

            }
        }
    }
}
