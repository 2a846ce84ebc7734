/*
 * Small drop-down with two choices, +86 and non-86, built once in init and reported through
 * AreaCodeSelectListener. PhoneNumEditText holds one instance, registers itself as the listener
 * and shows it under its baseline view.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixvitra.edu.R;
import com.ixvitra.library.util.Utils;

public class SelectAreaCodePop extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View mContentView;
    View mView86;
    View mViewNo86;

    private AreaCodeSelectListener onAreaCodeSelectListener;

    public SelectAreaCodePop(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(context).inflate(R.layout.popwindow_areacode_select
                , null, false);
        setContentView(mContentView);
        // The width is fixed at 90dp. The popup is focusable, so it takes focus and the back key
        // can close it.
        setWidth(Utils.dp2px(90));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getDrawable(R.drawable.shape_radius_conner_rect_white2));
        setFocusable(true);
        mView86 = mContentView.findViewById(R.id.tv_86);
        mViewNo86 = mContentView.findViewById(R.id.tv_no86);
        mView86.setOnClickListener(this);
        mViewNo86.setOnClickListener(this);
    }

    public AreaCodeSelectListener getOnAreaCodeSelectListener() {
        return onAreaCodeSelectListener;
    }

    public void setOnAreaCodeSelectListener(AreaCodeSelectListener onAreaCodeSelectListener) {
        this.onAreaCodeSelectListener = onAreaCodeSelectListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener is called before dismiss. The strings sent are the exact values
            // PhoneNumEditText compares against, so a change here must be matched there.
            case R.id.tv_86: {
                if (onAreaCodeSelectListener != null) {
                    onAreaCodeSelectListener.onAreaSelect("+86");
                }
                dismiss();
                break;
            }
            case R.id.tv_no86: {
                if (onAreaCodeSelectListener != null) {
                    onAreaCodeSelectListener.onAreaSelect("非86");
                }
                dismiss();
            }
        }
    }
    public interface AreaCodeSelectListener {
        public void onAreaSelect(String selectArea);
    }
}
