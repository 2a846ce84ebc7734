/*
 * A clickable text span that opens an in-app web page for its url and title when tapped, and draws
 * its text in the given color with an optional underline.
 */
package com.ixvitra.edu.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixvitra.edu.ui.activity.H5MainActivity;

public class MyClickSpan extends ClickableSpan {
    private String title;
    private Context context;
    private int color;
    private boolean isUnderline;
    private String url;

    public MyClickSpan(Context context, int color, boolean isUnderline, String url,String title) {
        this.context = context;
        this.color = color;
        this.isUnderline = isUnderline;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Uses the context passed in at construction, not the context of the clicked view.
        H5MainActivity.startH5Page(context, url, title);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);//  设置颜色
        ds.setUnderlineText(isUnderline);//  设置下划线
    }
}
