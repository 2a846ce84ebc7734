/*
 * Consent dialog for the user agreement and the privacy agreement. onCreate sets a transparent,
 * full-width, centered window and builds the agreement text, in which the two bracketed titles
 * become spans whose targets come from SafeSharePreferenceUtil with built-in default addresses.
 * The agree and disagree buttons report the choice through AgreementListener. The dialog does not
 * dismiss itself, so the listener decides what happens next.
 */
package com.ixvitra.edu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;

public class PrivateAgreementDialog extends Dialog implements View.OnClickListener {
    private TextView mTvAgreement;
    private View mBtnAgree;
    private View mBtnNotAgree;
    AgreementListener agreementListener;
    public PrivateAgreementDialog(Context context) {
        super(context);
    }

    public PrivateAgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PrivateAgreementDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_private_agreement);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.gravity = Gravity.CENTER;
        getWindow().setAttributes(attrs);
        // Touching outside does not close the dialog, so the user answers with a button; the back
        // key is not changed here.
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        mTvAgreement = findViewById(R.id.tv_agreement_content);
        mBtnAgree = findViewById(R.id.bt_agree);
        mBtnNotAgree = findViewById(R.id.bt_not_agree);
        mBtnAgree.setOnClickListener(this);
        mBtnNotAgree.setOnClickListener(this);

        SpannableString span = new SpannableString("为了更好地保障您的个人权益，请认真阅读《用户协议》和《隐私协议》的全部内容，统一并接受全部条款后开始使用我们的产品和服务。");
        MyClickSpan clickSpanUser = new MyClickSpan(getContext(),Color.parseColor("#265EDB"),false, SafeSharePreferenceUtil.getString("s_user_agreement","https://www.agreement.example/ap/su.html"),"用户协议");
        // The span offsets fit this exact sentence. Index 19 is the first 《 and the next 》 is at
        // 24, so the first link covers indices 19 to 23. The second starts at the 《 at 26 and ends
        // before the 》 at 31. Any change to the sentence means these indices must be worked out
        // again.
        int start = 19;
        int end = span.toString().indexOf("》",start);
        span.setSpan(clickSpanUser,start,end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        MyClickSpan clickSpanPrivate = new MyClickSpan(getContext(),Color.parseColor("#265EDB"),false, SafeSharePreferenceUtil.getString("s_privacy_agreement","https://www.agreement.example/ap/sp.html"),"隐私协议");
        start = 26;
        end = span.toString().indexOf("》",start);
        span.setSpan(clickSpanPrivate,start,end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for taps on the text to reach clickable spans; without it
        // the spans only style the text.
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mTvAgreement.setText(span);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_agree:{
                // With no listener set, both buttons do nothing and the dialog stays open.
                if(agreementListener!=null){
                    agreementListener.onAgreement(true);
                }
                break;
            }
            case R.id.bt_not_agree:{
                if(agreementListener!=null){
                    agreementListener.onAgreement(false);
                }
                break;
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public AgreementListener getAgreementListener() {
        return agreementListener;
    }

    public void setAgreementListener(AgreementListener agreementListener) {
        this.agreementListener = agreementListener;
    }

    public interface AgreementListener{
        void onAgreement(boolean isAgree);
    }
}
