/*
 * Login screen that starts WeChat login, opens the SMS/password screen, and finishes a WeChat
 * login when a new intent carrying openid and unionid reaches this instance. Clicks go through
 * onClick. The WeChat result is handled in onNewIntent, which passes both ids to LoginManager.
 * Depending on the callback, the user is then sent to MainActivity or to phone binding.
 */
package com.ixvitra.edu.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.ui.activity.BindPhoneStep1Activity;
import com.ixvitra.edu.ui.activity.MainActivity;
import com.ixvitra.edu.wxapi.WeixinLogin;
import com.ixvitra.library.common.ViaxCallback;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Looked up in onCreate, but no other shown code in this class reads or writes it.
     */
    TextView mTvPhoneNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mTvPhoneNum = findViewById(R.id.tv_phone_number);

        // All three buttons share this activity's onClick; the switch there decides what each one
        // does.
        findViewById(R.id.button_onkey_login).setOnClickListener(this);
        findViewById(R.id.bt_login_by_sms).setOnClickListener(this);
        findViewById(R.id.bt_lgoin_by_weixin).setOnClickListener(this);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning this newest intent rather than the one that first
        // created the activity.
        setIntent(intent);
        String openid = intent.getStringExtra("openid");
        String unionid = intent.getStringExtra("unionid");
        // Both ids must be non-empty; if either is missing, the intent is ignored.
        if(!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(unionid)){
            LoginManager.loginByWeixin(openid, unionid, new ViaxCallback() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtils.showLong("登录成功");
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing after starting MainActivity removes the login screen from the back
                    // stack.
                    finish();
                }

                @Override
                public void onFail(String code, String errMsg) {
                    // Code "2001" sends the user to phone binding with the same openid and
                    // unionid. Any other failure only shows the server message.
                    if("2001".equals(code)){
                        Intent intent = new Intent(LoginActivity.this, BindPhoneStep1Activity.class);
                        intent.putExtra("openid", openid);
                        intent.putExtra("unionid", unionid);
                        startActivity(intent);
                    } else {
                        ToastUtils.showLong("登录失败：" + errMsg);
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_lgoin_by_weixin: //微信登录
                WeixinLogin.login(this);
                break;
            case R.id.bt_login_by_sms: //短信登录
                Intent intent = new Intent(this, LoginSMSActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * Only forwards to the base class; this screen does nothing with results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
