/*
 * Centered dialog with a transparent background that shows an advisor contact ID and copies it to
 * the clipboard when either copy view is tapped. The layout is set and the views are bound in
 * onCreate, which Dialog runs on the first show(), so the view fields stay null until then. The
 * copied text is read from the ID TextView at tap time, so whatever that view shows at that moment
 * is what gets copied.
 */
package com.ixvitra.edu.ui.widget;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.ixvitra.edu.R;

public class BanzhurenServiceDialog extends Dialog implements View.OnClickListener {
    private TextView mTvWeixin;
    private View mTvClickCopy;
    private View mBtnClickCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_banzhuren_service);
        //将dialog的背景设为透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width with wrapped height keeps the card centered across the screen; the changed
        // attributes only take effect once written back with setAttributes.
        WindowManager.LayoutParams ws = getWindow().getAttributes();
        ws.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ws.width = WindowManager.LayoutParams.MATCH_PARENT;
        ws.gravity = Gravity.CENTER;
        getWindow().setAttributes(ws);
        // Views are looked up only after setContentView above, since findViewById searches the
        // content that was set.
        initView();
    }

    private void initView(){
        mTvWeixin = findViewById(R.id.tv_banzhuren_weixin);
        mTvClickCopy = findViewById(R.id.tv_click_copy);
        mBtnClickCopy = findViewById(R.id.btn_click_copy);
        mBtnClickCopy.setOnClickListener(this);
        mTvClickCopy.setOnClickListener(this);
    }

    public BanzhurenServiceDialog(@NonNull Context context) {
        super(context);
    }

    public BanzhurenServiceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Protected, so only subclasses or this package can choose cancelability and a cancel
     * listener.
     */
    protected BanzhurenServiceDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View view) {
        // The button and the text link share one action; other ids do nothing.
        switch (view.getId()){
            case R.id.btn_click_copy:
            case R.id.tv_click_copy:
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard receives plain text labelled "Label", and a short toast confirms
                // the copy.
                ClipData clipData = ClipData.newPlainText("Label", mTvWeixin.getText().toString());
                cmb.setPrimaryClip(clipData);
                ToastUtils.showShort("咨询顾问微信号已复制到剪贴板");
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
