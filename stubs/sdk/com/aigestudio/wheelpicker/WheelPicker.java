// Stand-in for the WheelPicker library (com.aigestudio.wheelpicker), written for this project's runs
// and tests: a plain single-choice list with the members the app calls. A tap selects an item and
// tells the listener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends ListView {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private OnItemSelectedListener mListener;
    private int mCurrentPosition = -1;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentPosition = position;
                if (mListener != null) {
                    mListener.onItemSelected(WheelPicker.this, getItemAtPosition(position), position);
                }
            }
        });
    }

    /**
     * Shows the items by their toString(). As in the library, the selected index stays and is cut
     * to the last item; the first item is selected at first, none when empty.
     */
    public void setData(List data) {
        List<Object> items = new ArrayList<Object>(data);
        setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_activated_1, items));
        mCurrentPosition = Math.min(Math.max(mCurrentPosition, 0), items.size() - 1);
        if (mCurrentPosition >= 0) {
            setItemChecked(mCurrentPosition, true);
        }
    }

    /** Selects the item at position, kept within the items, without telling the listener. */
    public void setSelectedItemPosition(int position) {
        mCurrentPosition = Math.max(Math.min(position, getCount() - 1), 0);
        setItemChecked(mCurrentPosition, true);
    }

    /** The selected item's index, -1 when there are no items. */
    public int getCurrentItemPosition() {
        return mCurrentPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }
}
