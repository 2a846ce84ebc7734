/*
 * Collects a phone number, optionally with a non-86 area code, and then either requests a login
 * SMS code or signs in with a password; it also offers WeChat login. mCurLoginType selects the
 * mode, and the visibility of the non-86 layout selects which phone fields are read. Both are set
 * by the click and area-selection handlers. refreshLoginButtonStatus reads them, and every text
 * change also calls it to enable or grey out the main button. The main button and the WeChat
 * button both check the agreement checkbox first. A WeChat result arrives later through
 * onNewIntent, which closes the progress dialog that the click opened.
 */
package com.ixvitra.edu.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.TopActivityManager;
import com.ixvitra.edu.ViaxApplication;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.network.ViaxResponeBody;
import com.ixvitra.edu.ui.activity.BindPhoneStep1Activity;
import com.ixvitra.edu.ui.activity.MainActivity;
import com.ixvitra.edu.ui.activity.SmsCodeVertifyActivity;
import com.ixvitra.edu.ui.widget.MyClickSpan;
import com.ixvitra.edu.ui.widget.SelectAreaCodePop;
import com.ixvitra.edu.wxapi.WeixinLogin;
import com.ixvitra.library.common.ViaxCallback;
import com.ixvitra.library.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginSMSActivity extends BaseActivity implements View.OnClickListener, TextWatcher, SelectAreaCodePop.AreaCodeSelectListener {


    /**
     * 86区手机号
     */
    EditText mEditPhone = null;
    /**
     * 非86区区号
     */
    EditText mEditAreaCode = null;
    /**
     * 非86区手机号
     */
    EditText mEditPhone2 = null;
    /**
     * 密码
     */
    EditText mEditPassword = null;
    View mBtnWeixinLogin = null;
    /**
     * Main action button for both modes. Its label is mTvGetSms, and enableLoginButton restyles
     * the two together.
     */
    CardView mBtGetSms = null;
    TextView mBtnSwitchLoginType = null;
    TextView mTvCurLoginTypeText = null;
    /**
     * Groups the password views so one visibility change shows or hides them all; it is visible
     * only while mCurLoginType is 1.
     */
    Group mViewPasswordLogin;

    TextView mTvGetSms = null;
    private String TAG = LoginSMSActivity.class.getSimpleName();
    /**
     * Made visible when the area picker returns "非86". onClick checks this visibility to decide
     * which phone and area fields to read.
     */
    private View mLayoutPhoneNumNo86;
    SelectAreaCodePop mSelectAreaCodePop;
    TextView mTvAreaCode;
    private CheckBox mCheckBoxAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sms);
        mEditPhone = findViewById(R.id.edit_phone_num);
        mLayoutPhoneNumNo86 = findViewById(R.id.layout_phone_num_no86);
        mEditAreaCode = findViewById(R.id.edit_areacode);
        mEditPhone2 = findViewById(R.id.edit_phone_num2);
        mEditPassword = findViewById(R.id.edit_password);
        mCheckBoxAgreement = findViewById(R.id.checkbox_agreement);
        mViewPasswordLogin = findViewById(R.id.view_password_login);
        mTvCurLoginTypeText = findViewById(R.id.tv_cur_login_type);
        mBtGetSms = findViewById(R.id.bt_get_sms);
        mBtnSwitchLoginType = findViewById(R.id.btn_switch_login_type);
        mTvGetSms = findViewById(R.id.tv_get_sms);

        mBtnWeixinLogin = findViewById(R.id.bt_lgoin_by_weixin);

        findViewById(R.id.bt_lgoin_by_weixin).setOnClickListener(this);
        mTvAreaCode = findViewById(R.id.bt_phone_area);
        mTvAreaCode.setOnClickListener(this);
        mBtGetSms.setOnClickListener(this);
        mBtnSwitchLoginType.setOnClickListener(this);
        mEditPhone.addTextChangedListener(this);
        mEditPhone2.addTextChangedListener(this);
        mEditPassword.addTextChangedListener(this);
        mEditAreaCode.addTextChangedListener(this);
        findViewById(R.id.btn_forget_password).setOnClickListener(this);

        mSelectAreaCodePop = new SelectAreaCodePop(this);
        mSelectAreaCodePop.setOnAreaCodeSelectListener(this);

        // The span offsets 7–12 and 14–20 are character indices into this exact literal, so
        // changing the wording means recomputing them.
        SpannableString spannableString = new SpannableString("我已阅读并同意《用户协议》和《隐私协议》");
        // Each agreement URL comes from SafeSharePreferenceUtil under its key, with the literal
        // passed as the default value.
        spannableString.setSpan(new MyClickSpan(this, Color.parseColor("#265EDB"), false,
                SafeSharePreferenceUtil.getString("s_user_agreement", "https://portal.example/ap/su.html"), "用户协议"), 7, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new MyClickSpan(this, Color.parseColor("#265EDB"), false,
                SafeSharePreferenceUtil.getString("s_privacy_agreement", "https://portal.example/ap/sp.html"), "隐私协议"), 14, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets taps on clickable spans inside the checkbox text reach
        // those spans.
        mCheckBoxAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mCheckBoxAgreement.setText(spannableString);


        // The WeChat API is created and registered here to test whether WeChat is installed. If it
        // is not, the WeChat button and the split_thrid_login view are removed from the layout.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, WeixinLogin.APP_ID, true);
        iwxapi.registerApp(WeixinLogin.APP_ID);

        if(!iwxapi.isWXAppInstalled()){
            //没有安装微信，隐藏微信登录按钮
            mBtnWeixinLogin.setVisibility(View.GONE);
            findViewById(R.id.split_thrid_login).setVisibility(View.GONE);
        }
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning this newest intent.
        setIntent(intent);
        String openid = intent.getStringExtra("openid");
        String unionid = intent.getStringExtra("unionid");
        // Both ids must be non-empty; otherwise the intent is ignored.
        if(!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(unionid)){
            LoginManager.loginByWeixin(openid, unionid, new ViaxCallback() {
                @Override
                public void onSuccess(Object result) {
                    // Closes the dialog that was shown when the WeChat button was clicked.
                    dismissProgressDialog();
                    ToastUtils.showLong("登录成功");
                    Intent intent = new Intent(LoginSMSActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFail(String code, String errMsg) {
                    dismissProgressDialog();
                    // Code "2001" routes to phone binding with the same openid and unionid. Any
                    // other failure only shows the message.
                    if("2001".equals(code)){
                        Intent intent = new Intent(LoginSMSActivity.this, BindPhoneStep1Activity.class);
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

    /**
     * Only requests an SMS code, with type "35505". Verification and login happen in
     * SmsCodeVertifyActivity, which receives the phone number and CODE_TYPE_LOGIN.
     */
    private void loginBySmsCode(String phoneNum){
        API api = RetrofitManager.getRetrofit().create(API.class);
        Call<ViaxResponeBody> call = api.getSmsCode(phoneNum, "35505");
        call.enqueue(new Callback<ViaxResponeBody>() {
            @Override
            public void onResponse(Call<ViaxResponeBody> call, Response<ViaxResponeBody> response) {
                // Success needs HTTP 200 and body code "1000". Another body code shows the server
                // message, and another HTTP status shows the status number.
                if (response.code() == 200) {
                    ViaxResponeBody bean = response.body();
                    if(bean.getCode().equals("1000")){
                        Log.d("fbb", "获取验证码成功");
                        Intent intent = new Intent(LoginSMSActivity.this, SmsCodeVertifyActivity.class);
                        intent.putExtra("phoneNum", phoneNum);
                        intent.putExtra("type", SmsCodeVertifyActivity.CODE_TYPE_LOGIN);
                        startActivity(intent);
                    } else {
                        Toast.makeText(LoginSMSActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LoginSMSActivity.this, "获取验证码失败 "+response.code() , Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ViaxResponeBody> call, Throwable t) {
                Toast.makeText(LoginSMSActivity.this, "获取验证码失败" , Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loginByPassword(String phoneNum, String password){
        LoginManager.loginByPassword(phoneNum, password, new ViaxCallback() {
            @Override
            public void onSuccess(Object result) {
                // On success, closeAllActivity is called on TopActivityManager before MainActivity
                // is started. The intent is built from the application context.
                TopActivityManager.getInstance().closeAllActivity();
                Intent intent = new Intent(ViaxApplication.getContext(), MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFail(String code, String errMsg) {
                ToastUtils.showShort("登录失败："+errMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_get_sms: {
                // The agreement check runs first, so nothing is validated or sent until the box is
                // ticked.
                if(!mCheckBoxAgreement.isChecked()){
                    Toast.makeText(this, "请阅读并同意相关协议", Toast.LENGTH_LONG).show();
                    return;
                }
                String phoneNum;
                String areaCode;
                String finalPhoneNum;
                // A non-86 number is sent as area code, hyphen, number; for example, area "852"
                // and "12345678" give "852-12345678". An 86 number is sent as typed.
                if(mLayoutPhoneNumNo86.getVisibility() == View.VISIBLE){
                    phoneNum = mEditPhone2.getText().toString();
                    areaCode = mEditAreaCode.getText().toString();
                    finalPhoneNum = areaCode + "-" + phoneNum;
                } else {
                    phoneNum = mEditPhone.getText().toString();
                    areaCode = "86";
                    finalPhoneNum = phoneNum;
                }
                if(TextUtils.isEmpty(phoneNum)){
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    if(mLayoutPhoneNumNo86.getVisibility() != View.VISIBLE){
                        // Only 86 numbers are format-checked. They must be 11 digits, starting
                        // with 1, with a second digit from 2 to 9. A 10-digit entry or one
                        // starting "10" is rejected.
                        Pattern r = Pattern.compile("^1[23456789]\\d{9}$");
                        Matcher m = r.matcher(phoneNum);
                        if(!m.find()){
                            ToastUtils.showShort("手机号格式不对");
                            return;
                        }

                    }
                }
                // This check can only fail on the non-86 path, because the 86 path fixes areaCode
                // to "86".
                if(TextUtils.isEmpty(areaCode)){
                    Toast.makeText(this, "请输入区号", Toast.LENGTH_LONG).show();
                    return;
                }
                // Mode 0 only requests a code. Mode 1 also requires a non-empty password and then
                // logs in directly.
                if(mCurLoginType == 0) {
                    loginBySmsCode(finalPhoneNum);
                }
                else if(mCurLoginType == 1) { //密码登录
                    if(TextUtils.isEmpty(mEditPassword.getText().toString())){
                        Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    loginByPassword(finalPhoneNum, mEditPassword.getText().toString());

                }
                break;
            }
            case R.id.bt_lgoin_by_weixin: //微信登录
            {
                if(!mCheckBoxAgreement.isChecked()){
                    Toast.makeText(this, "请阅读并同意相关协议", Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog is closed here only when WeixinLogin.login returns false. Otherwise
                // it stays open until a result reaches onNewIntent.
                showProgressDialog();
                if(!WeixinLogin.login(this)){
                    dismissProgressDialog();
                }
                break;
            }
            case R.id.btn_switch_login_type: //切换登录方式
            {
                // Each toggle swaps the labels and the password group, then recomputes the button
                // state, because each mode requires different fields.
                if(mCurLoginType == 0){
                    mCurLoginType = 1;
                    mViewPasswordLogin.setVisibility(View.VISIBLE);
                    mBtnSwitchLoginType.setText("手机验证码登录");
                    mTvGetSms.setText("登录");
                    mTvCurLoginTypeText.setText("账号密码登录");
                } else if(mCurLoginType ==1){
                    mCurLoginType = 0;
                    mViewPasswordLogin.setVisibility(View.GONE);
                    mBtnSwitchLoginType.setText("密码登录");
                    mTvGetSms.setText("获取验证码");
                    mTvCurLoginTypeText.setText("手机验证码登录");
                }
                refreshLoginButtonStatus();
                break;
            }
            case R.id.bt_phone_area: //手机所属区号区域
                // The isShowing guard keeps the popup from being shown again while it is already
                // open.
                if(!mSelectAreaCodePop.isShowing()) {
                    mSelectAreaCodePop.showAsDropDown(mTvAreaCode);
                }
                break;
            case R.id.btn_forget_password: //忘记密码
                Intent intent = new Intent(this, PasswordForgetActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * TextWatcher requires these two callbacks; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Changed only by the switch-mode click. onClick and refreshLoginButtonStatus both branch on
     * it.
     */
    int mCurLoginType = 0;  // 0 短信验证码登陆，1 密码登录

    /**
     * Fires for edits in either phone field, the area code or the password field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        refreshLoginButtonStatus();
    }

    /**
     * Uses mEditPhone's visibility, which onAreaSelect sets to INVISIBLE for non-86, to decide
     * which fields are required. For example, in mode 1 with non-86 selected, the area code, the
     * second phone field and the password must all be non-empty.
     */
    private void refreshLoginButtonStatus() {
        if(mCurLoginType == 0){
            if(mEditPhone.getVisibility() == View.VISIBLE){
                enableLoginButton(!TextUtils.isEmpty(mEditPhone.getText()));
            } else{
                enableLoginButton(!TextUtils.isEmpty(mEditAreaCode.getText())
                        && !TextUtils.isEmpty(mEditPhone2.getText()));
            }
        } else if(mCurLoginType == 1){
            if(mEditPhone.getVisibility() == View.VISIBLE){
                enableLoginButton(!TextUtils.isEmpty(mEditPhone.getText())
                        && !TextUtils.isEmpty(mEditPassword.getText()));
            } else{
                enableLoginButton(!TextUtils.isEmpty(mEditPhone2.getText())
                        && !TextUtils.isEmpty(mEditAreaCode.getText())
                        && !TextUtils.isEmpty(mEditPassword.getText()));
            }
        }

    }

    /**
     * The visual state and the enabled state change together, so a greyed button is also
     * unclickable. Elevation is dp2px(9) when enabled and 0 when disabled.
     */
    private void enableLoginButton(boolean enable) {
        if(enable){
            mBtGetSms.setCardBackgroundColor(Color.parseColor("#265EDB"));
            mBtGetSms.setCardElevation(Utils.dp2px(9));
            mBtGetSms.setEnabled(true);
            mTvGetSms.setTextColor(Color.parseColor("#FBD411"));
            mTvGetSms.getPaint().setFakeBoldText(true);
        } else {
            mBtGetSms.setEnabled(false);
            mBtGetSms.setCardBackgroundColor(Color.parseColor("#66B6B6B6"));
            mBtGetSms.setCardElevation(0);
            mTvGetSms.setTextColor(Color.parseColor("#777777"));
            mTvGetSms.getPaint().setFakeBoldText(false);
        }
    }

    @Override
    public void onAreaSelect(String areaCode) {
        mTvAreaCode.setText( areaCode);
        // "非86" is the popup's value for other regions. mEditPhone becomes INVISIBLE rather than
        // GONE, and refreshLoginButtonStatus relies on that visibility.
        if( "非86".equals(areaCode)){
            mLayoutPhoneNumNo86.setVisibility(View.VISIBLE);
            mEditPhone.setVisibility(View.INVISIBLE);
        } else {
            mLayoutPhoneNumNo86.setVisibility(View.GONE);
            mEditPhone.setVisibility(View.VISIBLE);
        }
        refreshLoginButtonStatus();
    }

}
