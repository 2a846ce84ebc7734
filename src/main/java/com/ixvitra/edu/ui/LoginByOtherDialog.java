/*
 * Shows one non-cancelable alert telling the user the account was signed in on another device,
 * attached to whatever activity TopActivityManager reports as top. A lazily built singleton holds
 * the dialog. showDialog keeps a dialog that is already showing when it belongs to the current top
 * activity; otherwise it dismisses it and builds a new one. The button closes all activities and
 * opens LoginSMSActivity. NetHandler can run showDialog three minutes later, and release drops
 * both the dialog and the singleton.
 */
package com.ixvitra.edu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.ixvitra.edu.TopActivityManager;
import com.ixvitra.edu.login.LoginSMSActivity;

/**
 * 账号在其他设备登录（被挤掉）的提示弹窗
 */
public class LoginByOtherDialog {
    private static final String TAG = LoginByOtherDialog.class.getSimpleName();

    private TextView tvCancel;
    private TextView tvNetSet;
    private Dialog netErrorDialog;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first calls
     * getInstance, which is also the thread where delayed messages run.
     */
    private NetHandler netHandler = new NetHandler();

    private static LoginByOtherDialog instance;

    public static LoginByOtherDialog getInstance() {
        if (instance == null) {
            synchronized (LoginByOtherDialog.class) {
                if (instance == null) {
                    instance = new LoginByOtherDialog();
                }
            }
        }
        return instance;
    }

    private LoginByOtherDialog() {

    }

    public class NetHandler extends Handler {
        private static final int WHAT_NET_TIP = 0x222;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_NET_TIP) {
                showDialog();
            }
        }

        /**
         * 启动3分钟消息
         */
        public void sendMsg() {
            Log.d(TAG, "start send delay");
            // The delay is 3 × 60 × 1000 = 180000 ms. Two calls queue two messages, and the second
            // finds the dialog already showing on the same top activity and returns.
            sendEmptyMessageDelayed(WHAT_NET_TIP, 3 * 60 * 1000);
        }

    }

    public interface LoginByOtherView {
        void onLoginByOther();
    }

    public void showDialog() {
        if (netErrorDialog != null && netErrorDialog.isShowing()) {
            //本是已存在弹窗，判断环境是否一致
            if (netErrorDialog.getContext() == TopActivityManager.getInstance().getTopActivity()) {
                return;
            }
            dismiss();
        }


        Activity activity = TopActivityManager.getInstance().getTopActivity();

        netErrorDialog = new AlertDialog
                .Builder(activity)
                .setCancelable(false)
                .setMessage("您的账号已在其他设备上登录，如不是您本人操作，您的信息可能已被泄露，请检查手机是否安全")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //需要再开启登陆页
                        TopActivityManager.getInstance().closeAllActivity();
                        // The Intent's context is the activity the dialog was built on, which was
                        // captured before closeAllActivity ran.
                        Intent intent = new Intent(netErrorDialog.getContext(),
                                LoginSMSActivity.class);
                        TopActivityManager.getInstance().getTopActivity().startActivity(intent);

                    }
                })
                .create();

        netErrorDialog.show();
        // The top activity is notified only after the dialog is visible, and only if it implements
        // LoginByOtherView.
        if (activity instanceof LoginByOtherView) {
            ((LoginByOtherView) activity).onLoginByOther();
        }
    }

    public void dismiss() {
        if (netErrorDialog != null && netErrorDialog.isShowing()) {
            netErrorDialog.dismiss();
        }
    }

    public void release() {
        if (netErrorDialog != null) {
            if (netErrorDialog.isShowing()) {
                netErrorDialog.dismiss();
            }
            netErrorDialog = null;
        }
        // After this, getInstance builds a fresh object with a new handler and no dialog.
        instance = null;
    }

}
