/*
 * Dialog that shows the push-message list layout with a close button; the one-argument constructor
 * makes it closable by that button or Back, but not by touching outside.
 */
package com.ixvitra.edu.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.ixvitra.edu.R;
import com.ixvitra.edu.ui.activity.MainActivity;

/**
 * 消息列表等
 */
public class PushMsgListDialog extends Dialog {

    View mContentView;

    public PushMsgListDialog(@NonNull Context context) {
        super(context, R.style.PushMsgDialogStyle);
        init();
    }

    /**
     * Does not run init, so this dialog gets no content view, close handler or cancel settings
     * from this class.
     */
    public PushMsgListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void init() {
        mContentView=LayoutInflater.from(getContext()).inflate(R.layout.dialog_push_msg_list,null);
        mContentView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(mContentView);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // The toast appears only when the dialog is built with a MainActivity as its context.
        if (getContext() instanceof MainActivity){
            ToastUtils.showLong("11111");
        }
    }




}
