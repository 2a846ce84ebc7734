/*
 * Collects a phone number and requests an SMS code for it. On success it forwards the number, plus
 * the openid and unionid from the launching intent, to SmsCodeVertifyActivity with the bind type.
 * The area-code popup switches between two input layouts: the default one assumes area code 86,
 * and the other takes a separate area code and number, joined as code-number. Both phone fields
 * share one TextWatcher, which enables and recolors the send button. onAreaSelect repeats that
 * check after a layout switch.
 */
package com.ixvitra.edu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseActivity;
import com.ixvitra.edu.network.API;
import com.ixvitra.edu.network.RetrofitManager;
import com.ixvitra.edu.network.ViaxResponeBody;
import com.ixvitra.edu.ui.widget.SelectAreaCodePop;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindPhoneStep1Activity extends BaseActivity implements View.OnClickListener, TextWatcher, SelectAreaCodePop.AreaCodeSelectListener {

    EditText mEditPhone = null;
    CardView mBtGetSms = null;

    SelectAreaCodePop mSelectAreaCodePop;
    private TextView mTvAreaCode;
    private TextView mTvGetSms;
    /**
     * Read once in onCreate. onNewIntent replaces the stored intent but does not re-read these, so
     * they keep the values from the first launch.
     */
    String openid;
    String unionid;
    private View mLayoutPhoneNumNo86;
    EditText mEditAreaCode = null;//区号
    EditText mEditPhone2 = null;//其它国家地区的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        openid = intent.getStringExtra("openid");
        unionid = intent.getStringExtra("unionid");


        setContentView(R.layout.activity_bind_phone_step1);

        mEditPhone = findViewById(R.id.edit_phone_num);
        mBtGetSms = findViewById(R.id.bt_get_sms);
        mTvAreaCode = findViewById(R.id.bt_phone_area);
        mTvGetSms = findViewById(R.id.tv_get_sms);
        mTvAreaCode.setOnClickListener(this);
        mBtGetSms.setOnClickListener(this);


        mSelectAreaCodePop = new SelectAreaCodePop(this);
        mSelectAreaCodePop.setOnAreaCodeSelectListener(this);

        mLayoutPhoneNumNo86 = findViewById(R.id.layout_phone_num_no86);
        mEditAreaCode = findViewById(R.id.edit_areacode);
        mEditPhone2 = findViewById(R.id.edit_phone_num2);
        // Both fields report to the same afterTextChanged, which cannot tell them apart. The
        // button state therefore follows whichever field was edited last.
        mEditPhone.addTextChangedListener(this);
        mEditPhone2.addTextChangedListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_phone_area:

                // The guard stops a second tap from showing the popup again while it is already
                // open.
                if (!mSelectAreaCodePop.isShowing()) {
                    mSelectAreaCodePop.showAsDropDown(mTvAreaCode);
                }

                break;
            case R.id.bt_get_sms:
                String num = null, areaCode = null, phoneNum = null;
                // The visibility of the non-86 row, set in onAreaSelect, decides which inputs are
                // read. Example: area code 44 and number 12345678901 give phoneNum 44-12345678901.
                // In the default row the number is sent as typed, with areaCode fixed to 86.
                if (mLayoutPhoneNumNo86.getVisibility() == View.VISIBLE) {
                    num = mEditPhone2.getText().toString();
                    areaCode = mEditAreaCode.getText().toString();
                    phoneNum = areaCode + "-" + num;
                } else {
                    num = mEditPhone.getText().toString();
                    areaCode = "86";
                    phoneNum = num;
                }

                if (TextUtils.isEmpty(num)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }


                // The 11-character length check applies in both layouts and counts characters, not
                // digits.
                if (num.length() != 11) {
                    Toast.makeText(this, "手机号格式不对", Toast.LENGTH_LONG).show();
                    return;
                }

                // Only the non-86 row can reach this check with an empty area code, because the
                // other branch always sets it to 86.
                if (TextUtils.isEmpty(areaCode)) {
                    Toast.makeText(this, "请输入区号", Toast.LENGTH_LONG).show();
                    return;
                }


                // An effectively-final copy, so the anonymous callback can capture it.
                String finalPhoneNum = phoneNum;
                // Sends phoneNum, prefixed with the area code in the non-86 case, plus a fixed
                // second argument. On Android, Retrofit delivers callbacks on the main thread, so
                // toasts and startActivity are called directly.
                RetrofitManager.getRetrofit().create(API.class).getSmsCode(phoneNum, "35506").enqueue(new Callback<ViaxResponeBody>() {
                    @Override
                    public void onResponse(Call<ViaxResponeBody> call, Response<ViaxResponeBody> response) {
                        response.headers();

                        int code = response.code();
                        // HTTP 200 alone is not success: the body code must also be 1000,
                        // otherwise the server's message is shown as a toast.
                        if (code == 200) {
                            ViaxResponeBody body = response.body();

                            if (body.getCode().equals("1000")) {
                                Log.d("fbb", "获取验证码成功");
                                Intent intent = new Intent(BindPhoneStep1Activity.this, SmsCodeVertifyActivity.class);
                                intent.putExtra("phoneNum", finalPhoneNum);
                                intent.putExtra("openid", openid);
                                intent.putExtra("unionid", unionid);
                                intent.putExtra("type", SmsCodeVertifyActivity.CODE_TYPE_BIND_WEIXIN);
                                startActivity(intent);
                            } else {
                                //弹出异常信息
                                Toast.makeText(BindPhoneStep1Activity.this, body.getMsg(), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(BindPhoneStep1Activity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ViaxResponeBody> call, Throwable t) {
                        Toast.makeText(BindPhoneStep1Activity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            default:

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only emptiness is checked here; length and area code are checked when the button is
        // clicked.
        if (s.length() > 0) {
            mBtGetSms.setCardBackgroundColor(Color.parseColor("#265EDB"));
            mBtGetSms.setEnabled(true);
            mTvGetSms.setTextColor(Color.parseColor("#FBD411"));
        } else {
            mBtGetSms.setEnabled(false);
            mBtGetSms.setCardBackgroundColor(Color.parseColor("#B6B6B6"));
            mTvGetSms.setTextColor(Color.parseColor("#777777"));
        }
    }

    @Override
    public void onAreaSelect(String number) {

        mTvAreaCode.setText(number);
        EditText editText;

        // Only this one value selects the non-86 row. Any other value is shown in the label but
        // uses the default row, and the click handler then still sends area code 86.
        if ("非86".equals(number)) {
            mLayoutPhoneNumNo86.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps this field's space in the layout while the other
            // row is shown.
            mEditPhone.setVisibility(View.INVISIBLE);
            editText = mEditPhone2;
        } else {
            mLayoutPhoneNumNo86.setVisibility(View.GONE);
            mEditPhone.setVisibility(View.VISIBLE);
            editText = mEditPhone;
        }
        // Re-evaluates the button against the field that is now visible, because switching rows
        // fires no text change.
        if (editText.getText().length() > 0) {
            mBtGetSms.setCardBackgroundColor(Color.parseColor("#265EDB"));
            mBtGetSms.setEnabled(true);
            mTvGetSms.setTextColor(Color.parseColor("#FBD411"));
        } else {
            mBtGetSms.setEnabled(false);
            mBtGetSms.setCardBackgroundColor(Color.parseColor("#B6B6B6"));
            mTvGetSms.setTextColor(Color.parseColor("#777777"));
        }
    }
}
