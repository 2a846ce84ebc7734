/*
 * Passes through to Utils.getVerName: the app's version name, or empty when unknown.
 */
package com.ixvitra.library.util;

import android.content.Context;

public class APKVersionCodeUtils {

    public static String getVerName(Context context) {
        return Utils.getVerName(context);
    }
}
