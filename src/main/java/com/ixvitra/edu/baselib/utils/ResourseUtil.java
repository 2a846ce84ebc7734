/*
 * Returns the application's Resources, so callers need no Context of their own.
 */
package com.ixvitra.edu.baselib.utils;

import android.content.res.Resources;

import com.ixvitra.edu.ViaxApplication;

public class ResourseUtil {

    public static Resources getResources() {
        return ViaxApplication.getContext().getResources();
    }
}
