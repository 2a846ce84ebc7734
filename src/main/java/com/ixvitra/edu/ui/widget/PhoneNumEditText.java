/*
 * Phone number input with two modes, chosen from an area code popup: a single field for +86, or an
 * area code field plus a number field for other regions. A tap on the area code label opens
 * SelectAreaCodePop under the baseline view, and its onAreaSelect callback swaps which fields are
 * visible. getPhoneNumText and getVertifyErrorText both read the mode from the visibility of the
 * non-86 layout, so that visibility is the state that decides their results.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvitra.edu.R;

public class PhoneNumEditText extends ConstraintLayout implements View.OnClickListener, TextWatcher, SelectAreaCodePop.AreaCodeSelectListener {
    private EditText mEditPhone = null;
    private View mLayoutPhoneNumNo86 = null;
    private EditText mEditAreaCode = null;
    private EditText mEditPhone2 = null;
    private TextView mTvAreaCode;
    private View mBaseLineView;
    EditText mTargetEditText = null;
    private SelectAreaCodePop mSelectAreaCodePop;
    public PhoneNumEditText(Context context) {
        super(context);
        setup();
    }

    public PhoneNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PhoneNumEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }
    /**
     * Inflates into this layout itself, so every id below is a child of this view. The popup is
     * built once here and reused for every tap.
     */
    private void setup(){
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.widget_edittext_phonenum, this);
        mEditPhone = rootView.findViewById(R.id.edit_phone_num);
        mTargetEditText = mEditPhone;
        mLayoutPhoneNumNo86 = rootView.findViewById(R.id.layout_phone_num_no86);
        mEditAreaCode = rootView.findViewById(R.id.edit_areacode);
        mEditPhone2 = rootView.findViewById(R.id.edit_phone_num2);
        mBaseLineView = rootView.findViewById(R.id.baseline);
        mTvAreaCode = findViewById(R.id.bt_phone_area);
        mTvAreaCode.setOnClickListener(this);

        mEditPhone.addTextChangedListener(this);
        mEditPhone2.addTextChangedListener(this);

        mSelectAreaCodePop = new SelectAreaCodePop(getContext());
        mSelectAreaCodePop.setOnAreaCodeSelectListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_phone_area:{
                // Guards against opening the drop-down again while it is already showing.
                if(!mSelectAreaCodePop.isShowing()) {
                    mSelectAreaCodePop.showAsDropDown(mBaseLineView);
                }
                break;
            }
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

    }

    @Override
    public void onAreaSelect(String selectArea) {
        mTvAreaCode.setText(selectArea);
        // Only the exact text 非86 turns on the two-field mode; any other value, including +86,
        // returns to the single field. The single field is set INVISIBLE rather than GONE, so it
        // keeps its space in the layout.
        if("非86".equals(selectArea)){
            mLayoutPhoneNumNo86.setVisibility(View.VISIBLE);
            mEditPhone.setVisibility(View.INVISIBLE);
            mTargetEditText = mEditPhone2;
        } else {
            mLayoutPhoneNumNo86.setVisibility(View.GONE);
            mEditPhone.setVisibility(View.VISIBLE);
            mTargetEditText = mEditPhone;
        }
    }
    public String getPhoneNumText(){
        String phone = null;
        // In two-field mode the result joins area code and number with a dash: 852 and 12345678
        // give 852-12345678. Empty fields still produce the dash.
        if(mLayoutPhoneNumNo86.getVisibility()==VISIBLE){
            String phone2 = mEditPhone2.getText().toString();
            String areaCode = mEditAreaCode.getText().toString();
            phone = areaCode+"-"+phone2;
        }else{
            phone = mEditPhone.getText().toString();
        }
        return phone;
    }
    /**
     * Returns an empty string when the input passes, otherwise a message asking for the phone
     * number or the area code. In two-field mode the number is checked first, so when both are
     * empty the phone number message is returned. Only emptiness is checked, not length or digits.
     */
    public String getVertifyErrorText(){
        if(mLayoutPhoneNumNo86.getVisibility()==VISIBLE){
            String phone2 = mEditPhone2.getText().toString();
            String areaCode = mEditAreaCode.getText().toString();
            if(TextUtils.isEmpty(phone2)){
                return "请输入手机号";
            }
            if(TextUtils.isEmpty(areaCode)){
                return "请输入区号";
            }
        }else{
            String phone = mEditPhone.getText().toString();
            if(TextUtils.isEmpty(phone)){
                return "请输入手机号";
            }
        }
        return "";
    }
}
