package com.ixvitra.library.imagetab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bottom tab bar. Each child view is one tab, drawn with its selected state (images and
 * colours with a state_selected selector); tapping a tab selects it.
 */
public class ImageTab extends LinearLayout {

    public interface SelectChangeListener {
        void onSelectChange(int oldSelect, int newSelect);
    }

    private SelectChangeListener mListener;
    private int mSelect = -1;

    public ImageTab(Context context) {
        super(context);
    }

    public ImageTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(index);
                }
            });
        }
    }

    public void setSelectChangeListener(SelectChangeListener listener) {
        mListener = listener;
    }

    /** Selects the tab and tells the listener, unless it is selected already. */
    public void setSelect(int select) {
        if (select == mSelect) {
            return;
        }
        int old = mSelect;
        mSelect = select;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == select);
        }
        if (mListener != null) {
            mListener.onSelectChange(old, select);
        }
    }
}
