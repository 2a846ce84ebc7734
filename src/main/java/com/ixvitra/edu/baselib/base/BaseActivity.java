/*
 * Each screen gets one progress dialog, created on first use and reused for every later show with
 * a new title and message. onDestroy dismisses it so it does not outlive the activity's window.
 */
package com.ixvitra.edu.baselib.base;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens, with one progress dialog.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    public void showProgressDialog() {
        showProgressDialog("", "请稍候...");
    }

    public void showProgressDialog(String title, String message) {
        // Created once per activity; a tap outside does not close it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        // Showing a dialog on a finishing activity's window can throw, so it is only shown while
        // the activity is not finishing.
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
