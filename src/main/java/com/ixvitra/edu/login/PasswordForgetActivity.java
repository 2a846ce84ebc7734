/*
 * Resets a password with an SMS code. The user first requests a code for the number in a
 * PhoneNumEditText, then submits the code and a new password. The get-code button is a
 * CountDownTextView that is started before the request and stopped and reset on any failure, so
 * the user can ask again. Submission checks the phone number, the code and the password format, in
 * that order, before calling setPass. The screen finishes when the server answers with code
 * "1000".
 */
package com.ixvitra.edu.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.HttpResult;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.network.ViaxResponeBody;
import com.ixvitra.edu.ui.widget.CountDownTextView;
import com.ixvitra.edu.ui.widget.PhoneNumEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordForgetActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Count-down button for requesting the code. onClick starts it, and requestSmsCode stops and
     * resets it on failure.
     */
    CountDownTextView mBtGetSms = null;
    View mBtOk = null;
    PhoneNumEditText mEditPhoneNum = null;
    EditText mEditNewPassword = null;
    EditText mEditSmsCode = null;

    private String TAG = PasswordForgetActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mBtGetSms = findViewById(R.id.bt_get_sms);
        mBtOk = findViewById(R.id.bt_complete);
        mEditPhoneNum = findViewById(R.id.phonenum_edit);
        mEditNewPassword = findViewById(R.id.edit_password_new);
        mEditSmsCode = findViewById(R.id.edit_sms_code);
        mBtGetSms.setOnClickListener(this);
        mBtOk.setOnClickListener(this);
    }

    /**
     * Requests a code with type "35504". On success it only writes a log line, and the count-down
     * keeps running.
     */
    private void requestSmsCode(String phoneNum){
        API api = RetrofitManager.getRetrofit().create(API.class);
        Call<ViaxResponeBody> call = api.getSmsCode(phoneNum, "35504");
        call.enqueue(new Callback<ViaxResponeBody>() {
            @Override
            public void onResponse(Call<ViaxResponeBody> call, Response<ViaxResponeBody> response) {
                if (response.code() == 200) {
                    ViaxResponeBody bean = response.body();
                    if(bean.getCode().equals("1000")){
                        Log.d("fbb", "获取验证码成功");
                    } else {
                        Toast.makeText(PasswordForgetActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                        // stop and reset undo the count-down started in onClick, so the button can
                        // be used again.
                        mBtGetSms.stop();
                        mBtGetSms.reset();
                    }
                } else {
                    Toast.makeText(PasswordForgetActivity.this, "获取验证码失败 "+response.code() , Toast.LENGTH_LONG).show();
                    mBtGetSms.stop();
                    mBtGetSms.reset();
                }
            }

            @Override
            public void onFailure(Call<ViaxResponeBody> call, Throwable t) {
                Toast.makeText(PasswordForgetActivity.this, "网络异常" , Toast.LENGTH_LONG).show();
                mBtGetSms.stop();
                mBtGetSms.reset();
            }
        });
    }

    private void setPassword(String phoneNum, String smsCode, String password) {
        API api = RetrofitManager.getRetrofit().create(API.class);
        Call<HttpResult> call = api.setPass(phoneNum, smsCode, password);
        call.enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                // Success needs both HTTP 200 and body code "1000". A 200 with any other code
                // falls through and shows the server message.
                if(response.code() == 200){
                    if("1000".equals(response.body().code)){
                        ToastUtils.showLong("密码设置成功，请重新登录");
                        finish();
                        return;
                    }
                }
                // body() is null for non-2xx responses
                if (response.body() != null) {
                    ToastUtils.showLong(response.body().msg);
                }
            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {
                ToastUtils.showLong("网络连接失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_complete:
                // getVertifyErrorText returns a message when the number fails its check; an empty
                // result means the number is valid.
                String errorText = mEditPhoneNum.getVertifyErrorText();
                if (!TextUtils.isEmpty(errorText)) {
                    ToastUtils.showLong(errorText);
                    return;
                }
                if(TextUtils.isEmpty(mEditSmsCode.getText().toString())){
                    ToastUtils.showLong("请填写验证码");
                    return;
                }
                if(TextUtils.isEmpty(mEditNewPassword.getText().toString())){
                    ToastUtils.showLong("请填写新密码");
                    return;
                }
                String phoneNum = mEditPhoneNum.getPhoneNumText();
                String sms = mEditSmsCode.getText().toString();
                String pass = mEditNewPassword.getText().toString();
                // The password must be 6 to 20 letters or digits and must not be all digits or all
                // letters. "abc123" passes; "123456", "abcdef" and "abc12" fail.
                Pattern r = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
                Matcher m = r.matcher(pass);
                if(!m.find()) {
                    ToastUtils.showShort("密码格式不规范");
                    return;
                }
                setPassword(phoneNum, sms, pass);
                break;
            case R.id.bt_get_sms:
                // errorText and phoneNum reuse the variables declared in the first case, because
                // all cases share the switch block's scope. Wrapping the first case in braces
                // would stop this case from compiling.
                errorText = mEditPhoneNum.getVertifyErrorText();
                if (!TextUtils.isEmpty(errorText)) {
                    ToastUtils.showLong(errorText);
                    return;
                }
                phoneNum = mEditPhoneNum.getPhoneNumText();
                mBtGetSms.start();
                requestSmsCode(phoneNum);
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * These TextWatcher callbacks are empty, and this activity is not added as a watcher to any
     * field in the shown code.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
}
