/*
 * Subclasses give a layout id and bind their views in initView. onCreate runs the steps in a fixed
 * order: drop the title, set the content, size the window, then call initView. mContentView stays
 * null until the dialog is first created.
 */
package com.ixvitra.edu.baselib.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog along the bottom of the screen. Its content, loadContentViewRes(), is inflated into
 * mContentView when the dialog is first created, then handed to initView.
 */
public abstract class BaseBottomDialog extends Dialog {

    protected View mContentView;

    public BaseBottomDialog(Context context) {
        super(context);
    }

    public BaseBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected abstract int loadContentViewRes();

    protected abstract void initView(View contentView);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no parent, the layout root's own size parameters are dropped; the window.setLayout
        // call below sets the size instead.
        mContentView = LayoutInflater.from(getContext()).inflate(loadContentViewRes(), null);
        setContentView(mContentView);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full screen width and content height, pinned to the bottom by the gravity above.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        initView(mContentView);
    }
}
