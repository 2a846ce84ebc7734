/*
 * Draws a row of 16dp round avatars, one per Teacher, each shifted half an avatar from its
 * neighbour so they overlap. setData replaces the list and rebuilds the views. getData returns the
 * same list object, so changes made through it show only after refreshView is called again.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvitra.edu.R;
import com.ixvitra.edu.bean.Teacher;
import com.ixvitra.library.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class OverlapCircleImageGroup extends RelativeLayout {
    public OverlapCircleImageGroup(Context context) {
        super(context);
        init();
    }

    public OverlapCircleImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverlapCircleImageGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){

    }
    ArrayList<Teacher> mData = new ArrayList<>();


    public ArrayList<Teacher> getData() {
        return mData;
    }

    public void setData(ArrayList<Teacher> data) {
        mData = data;
        refreshView();
    }

    public void refreshView() {
        // Avatars from earlier calls go first, so an empty list leaves the group empty.
        removeAllViews();
        if(mData.size()<=0){
            return;
        }
        final int size = Utils.dp2px(16);
        // Items are added from last to first, so the first item lands rightmost and, being added
        // last, is drawn on top. With 3 items and a 16dp size, i=2 sits at margin 0, i=1 at 8dp
        // and i=0 at 16dp.
        for(int i=mData.size()-1;i>=0;i--){
            Teacher teacher = mData.get(i);
            String urlPhoto = teacher.photo;
            int pos = mData.size()-i-1;
            CircleImageView cv = new CircleImageView(getContext());
            LayoutParams rlp = new LayoutParams(size, size);
            int offset = size/2;
            int margin = pos*offset;
            rlp.leftMargin = margin;
            this.addView(cv, rlp);
            // Glide shows the placeholder in the view while the photo loads.
            Glide.with(cv).load(urlPhoto).placeholder(R.mipmap.ic_header_teacher_nomal)
                    .into(cv);
            // Every avatar except the first item's gets a partly transparent white square laid
            // over it at the same spot, which dims it. The next avatar added then covers part of
            // that square.
            if(i!=0){
                TextView line = new TextView(getContext());
                line.setBackgroundColor(Color.parseColor("#99ffffff"));
                LayoutParams linep = new LayoutParams(size, size);
                linep.leftMargin = margin;
                this.addView(line, linep);
            }
        }
    }
}
