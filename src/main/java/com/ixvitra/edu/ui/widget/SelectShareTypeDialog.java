/*
 * Lets the user choose between sharing the screen and sharing the camera. onCreate sizes the
 * window full width and centered with a transparent background, then wires the three rows. A tap
 * on screen or camera reports a type code to SelectShareTypeListener, if one is set, and then
 * cancels the dialog.
 */
package com.ixvitra.edu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixvitra.edu.R;

public class SelectShareTypeDialog extends Dialog implements View.OnClickListener {
    View mBtnShareScreen;
    View mBtnShareCamera;
    View mBtnShareCancel;
    /**
     * Optional; while it is null, every row only closes the dialog.
     */
    SelectShareTypeListener onSelectShareTypeListener;
    public SelectShareTypeDialog(Context context) {
        super(context);
    }

    public SelectShareTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_share_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.gravity = Gravity.CENTER;
        getWindow().setAttributes(attrs);
        // Unlike the agreement dialog, outside taps are left to the dialog's default behaviour.
        initView();
    }

    private void initView() {
        mBtnShareScreen = findViewById(R.id.layout_share_screen);
        mBtnShareCamera = findViewById(R.id.layout_share_camera);
        mBtnShareCancel = findViewById(R.id.layout_share_cancel);
        mBtnShareScreen.setOnClickListener(this);
        mBtnShareCamera.setOnClickListener(this);
        mBtnShareCancel.setOnClickListener(this);
    }
    public SelectShareTypeListener getOnSelectShareTypeListener() {
        return onSelectShareTypeListener;
    }
    public void setOnSelectShareTypeListener(SelectShareTypeListener onSelectShareTypeListener) {
        this.onSelectShareTypeListener = onSelectShareTypeListener;
    }
    @Override
    public void onClick(View v) {
        // The listener runs before cancel(), so it sees the dialog still showing. The cancel row
        // closes without calling the listener, so a caller learns of it only through the dialog's
        // own cancel or dismiss callbacks.
        switch (v.getId()){
            case R.id.layout_share_screen:{
                if(onSelectShareTypeListener!=null) {
                    int shareScreen = 1;
                    onSelectShareTypeListener.onDialogSelectShareType(shareScreen);
                }
                this.cancel();
                break;
            }
            case R.id.layout_share_camera:{
                if(onSelectShareTypeListener!=null) {
                    int shareCamera = 2;
                    onSelectShareTypeListener.onDialogSelectShareType(shareCamera);
                }
                this.cancel();
                break;
            }
            case R.id.layout_share_cancel:{
                this.cancel();
                break;
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public interface SelectShareTypeListener{
        /**
         * 1 分享桌面
         * 2 摄像头
         * @param type
         */
        void onDialogSelectShareType(int type);
    }
}
