/*
 * Small static helpers: dp-to-pixel conversion, phone masking, date text for message lists, date
 * pattern conversion, tablet detection and reading the app's own version.
 */
package com.ixvitra.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    public static int dp2px(float dp) {
        // Uses the system display density and rounds half up: 10 dp at density 2.625 gives 26.25 +
        // 0.5, which truncates to 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Hides the middle of a phone number: 13812345678 becomes 138****5678. Numbers of fewer than 7
     * characters are returned as they are.
     */
    public static String blurPhoneNum(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Keeps the first three and last four characters. At exactly 7 characters end is 3, so no
        // stars are added and the number comes back whole.
        int end = phone.length() - 4;
        StringBuilder sb = new StringBuilder(phone.substring(0, 3));
        for (int i = 3; i < end; i++) {
            sb.append('*');
        }
        return sb.append(phone.substring(end)).toString();
    }

    /**
     * Message time as a list shows it: HH:mm today, 昨天 HH:mm yesterday, M月d日 this year, else
     * yyyy年M月d日.
     */
    public static String formatMsgDateString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar yesterday = Calendar.getInstance();
        // Calendar carries the step across years: on 1 January this gives 31 December of the
        // previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (sameDay(now, then)) {
            pattern = "HH:mm";
        } else if (sameDay(yesterday, then)) {
            pattern = "昨天 HH:mm";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = "M月d日";
        } else {
            pattern = "yyyy年M月d日";
        }
        // Both the day checks and the text use the default locale and time zone.
        return new SimpleDateFormat(pattern).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // The year must match too, or day 40 of different years would count as one day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Rewrites a date string from one pattern to another; a string that doesn't parse is returned
     * unchanged.
     */
    public static String convertDateStringFormat(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static boolean isPad(Context context) {
        // Large and extra-large screen size classes count as pads; normal and small screens don't.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up this app's own package; flags of 0 ask for no extra details.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
