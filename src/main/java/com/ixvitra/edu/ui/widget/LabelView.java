/*
 * Shows a row of small text tags, one TextView per string in data, which refresh rebuilds from
 * scratch each time it runs. setLabels replaces the list and rebuilds at once, while addLabel only
 * appends, so a label added that way appears after the next refresh.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitra.edu.R;
import com.ixvitra.library.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 *@desc 标签
 */
public class LabelView extends LinearLayout {
    List<String> data = new ArrayList<>();

    public LabelView(Context context) {
        super(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void refresh(){
        // Clears earlier tags first so repeated refreshes do not stack duplicates.
        removeAllViews();
        for (int i=0;i<data.size();i++){
            TextView textView = new TextView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The gap between tags is converted from dp, but setPadding below takes raw pixels.
            layoutParams.rightMargin = Utils.dp2px(6);
            textView.setText(data.get(i));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#B6B6B6"));
            textView.setPadding(6,1,6,1);
            // Each tag uses the same shape_label_view background and an 11 sp grey text.
            textView.setBackgroundResource(R.drawable.shape_label_view);
            addView(textView,layoutParams);
        }
    }

    public void addLabel(String item){
        data.add(item);
    }
    public void setLabels(List<String> datalist){
        data.clear();
        data.addAll(datalist);
        refresh();
    }
}
