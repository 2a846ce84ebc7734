/*
 * Lists CourseItems as a run of CourseItemCardViews inside a LinearLayout, or shows a centred
 * no-course image when there are none. setData replaces the list and rebuilds every child. Each
 * card receives the listener held at build time, so cards report clicks only if
 * setOnItemClickListener comes before setData or is followed by refreshView.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ixvitra.edu.R;
import com.ixvitra.edu.bean.CourseItem;
import com.ixvitra.library.common.OnItemClickListener;

import java.util.ArrayList;

public class CourseItemLayout extends LinearLayout {

    public CourseItemLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public CourseItemLayout(@NonNull Context context,  AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CourseItemLayout(@NonNull Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

    }

    /**
     * setData replaces this list rather than copying it; null is treated like an empty list.
     */
    ArrayList<CourseItem> mData=new ArrayList<>();

    private void clear(){
        this.removeAllViews();
    }

    private void addData(CourseItem data){
        CourseItemCardView view=new CourseItemCardView(getContext());
        view.setData(data);
        // Copies the current listener reference into the card; a later change here does not reach
        // existing cards.
        view.setOnItemClickListener(mListener);
        addView(view);
    }

    public void setData(ArrayList<CourseItem> data){
        this.mData=data;
        refreshView();
    }

    public OnItemClickListener<CourseItem> mListener;

    public void setOnItemClickListener(OnItemClickListener<CourseItem> listener) {
        this.mListener = listener;
    }

    public void refreshView(){
        this.removeAllViews();
        // Null or empty data shows only the placeholder image, centred by the layout params'
        // gravity.
        if (mData == null || mData.size() == 0) {
            ImageView imageView=new ImageView(getContext());
            Drawable drawable = getResources().getDrawable(R.mipmap.img_no_course);
            LayoutParams layoutParams=new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity=Gravity.CENTER;
            addView(imageView,layoutParams);
            imageView.setImageDrawable(drawable);
            return;
        }
        for(int i=0;i<mData.size();i++){
            addData(mData.get(i));
        }
    }
}
