/*
 * Image view that draws the back icon and finishes its hosting Activity when tapped. Both
 * constructors set the icon and register the view as its own click listener; a listener set later
 * by a caller replaces the finish behavior.
 */
package com.ixvitra.edu.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixvitra.edu.R;

public class BackButton extends AppCompatImageView implements View.OnClickListener{

    public BackButton(Context context) {
        super(context);
        loadView();
    }

    public BackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadView();
    }

    private void loadView(){
        setImageResource(R.mipmap.ic_bt_back);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Context con = getContext();
        // When the context is not an Activity itself, for example a wrapped context, the tap does
        // nothing.
        if(con instanceof Activity)
        ((Activity)con).finish();
    }
}
