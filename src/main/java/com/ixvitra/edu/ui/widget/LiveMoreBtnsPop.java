/*
 * Shows a 90 dp wide popup with two options inflated from popwindow_live_more_btns; tapping either
 * passes a fixed area-code label to the optional listener and then closes the popup. The listener
 * is read only at tap time, so it can be set before or after the popup is shown.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixvitra.edu.R;
import com.ixvitra.library.util.Utils;

public class LiveMoreBtnsPop extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View mContentView;
    View mView86,mViewNo86;
    private AreaCodeSelectListener onAreaCodeSelectListener;

    public LiveMoreBtnsPop(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        mContentView = layoutInflater.inflate(R.layout.popwindow_live_more_btns,null,false);
        setContentView(mContentView);
        setWidth(Utils.dp2px(90));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getDrawable(R.drawable.shape_radius_conner_rect_white2));
        // Being focusable, the popup takes key events such as back, which closes it.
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
        // Each branch passes its literal label and dismisses even when no listener is set; clicks
        // from any other id do nothing.
        switch (v.getId()){
            case R.id.tv_86:
                if (onAreaCodeSelectListener!=null){
                    onAreaCodeSelectListener.onAreaSelect("+86");
                }
                dismiss();
                break;
            case R.id.tv_no86:
                if (onAreaCodeSelectListener!=null){
                    onAreaCodeSelectListener.onAreaSelect("非86");
                }
                dismiss();
                break;
        }
    }

    public interface AreaCodeSelectListener{
        void onAreaSelect(String select);
    }
}
