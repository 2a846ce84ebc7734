/*
 * Reads and writes one private SharedPreferences file through the application context, so it works
 * only after ViaxApplication.onCreate has run.
 */
package com.ixvitra.edu.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvitra.edu.ViaxApplication;

/**
 * The app's settings store, reached without a Context.
 */
public class SafeSharePreferenceUtil {

    private static final String NAME = "viax_prefs";

    private static SharedPreferences prefs() {
        return ViaxApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void saveBoolean(String key, boolean value) {
        // apply() writes to disk in the background; later reads in the process see the new value
        // at once.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void saveString(String key, String value) {
        // A null value removes the key, so the next read returns the default.
        prefs().edit().putString(key, value).apply();
    }
}
