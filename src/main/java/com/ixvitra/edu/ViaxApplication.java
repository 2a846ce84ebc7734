package com.ixvitra.edu;

import android.app.Application;
import android.content.Context;

import com.tencent.bugly.Bugly;

public class ViaxApplication extends Application {

    /** Bugly's app id; it is given by Bugly's console for the release build. */
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    private static ViaxApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(TopActivityManager.getInstance());
    }

    public static ViaxApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * Crash report and upgrade check; started only after the user agreed to the privacy terms.
     */
    public void initCrashReport() {
        Bugly.init(getApplicationContext(), BUGLY_APP_ID, false);
    }
}
