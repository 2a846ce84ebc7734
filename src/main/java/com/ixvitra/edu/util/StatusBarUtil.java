package com.ixvitra.edu.util;

import android.content.Context;

/**
 * The app's status bar helper: the library's, plus the status bar height.
 */
public class StatusBarUtil extends com.ixvitra.library.util.StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
