/*
 * Shows a full-width dialog pinned to the bottom of the screen, holding a wheel picker with three
 * fixed choices; confirming passes the chosen string to the optional listener, and both buttons
 * close it. The list and views are set up in onCreate, so the picker has its data only once the
 * dialog is shown. The list handed to the picker is the same list indexed on confirm, which keeps
 * positions and strings aligned.
 */
package com.ixvitra.edu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ixvitra.edu.R;

import java.util.ArrayList;
import java.util.List;

public class MalePickerDialog extends Dialog implements View.OnClickListener{
    View mBtnCancel,mBtnOk;
    WheelPicker mWheelPicker;
    private MaleSelectListener onMaleSelectListener;
    List<String> mMaleList = new ArrayList<>();

    public MalePickerDialog(@NonNull Context context) {
        super(context);
    }

    public MalePickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MalePickerDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_male_picker);
        // A fully transparent window background, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Stretches the window to full width, sizes it to its content height and pins it to the
        // bottom edge.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        // The order here is the wheel order, and onClick maps the wheel position back through this
        // same list.
        mMaleList.add("男");
        mMaleList.add("女");
        mMaleList.add("未知");
        initView();
    }

    private void initView() {
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnOk = findViewById(R.id.btn_confirm);
        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        mWheelPicker = findViewById(R.id.wheelpicker);
        mWheelPicker.setData(mMaleList);
    }
    @Override
    public void show() {
        super.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm:
                if (onMaleSelectListener!=null){
                    // The wheel position indexes mMaleList directly, since that list was passed to
                    // setData; for example position 2 yields the third entry.
                    int pos = mWheelPicker.getCurrentItemPosition();
                    onMaleSelectListener.onMaleSelect(mMaleList.get(pos));
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                // Cancel closes the dialog without calling the listener.
                dismiss();
                break;
        }
    }

    public MaleSelectListener getOnMaleSelectListener() {
        return onMaleSelectListener;
    }

    public void setOnMaleSelectListener(MaleSelectListener onMaleSelectListener) {
        this.onMaleSelectListener = onMaleSelectListener;
    }

    public interface MaleSelectListener{
        void onMaleSelect(String male);
    }
}
