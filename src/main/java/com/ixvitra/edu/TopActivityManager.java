/*
 * Tracks live activities in a list ordered by last creation or resume, fed by the lifecycle
 * callbacks that ViaxApplication registers, so the last element is the top. The instance lock
 * guards the list. closeAllActivity copies it under the lock and finishes the copy on the main
 * thread. Destroyed activities leave the list, while paused or stopped ones keep their place.
 */
package com.ixvitra.edu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities, the last resumed on top.
 */
public class TopActivityManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly; this one instance is what ViaxApplication registers for lifecycle
     * callbacks.
     */
    private static final TopActivityManager sInstance = new TopActivityManager();

    private final List<Activity> mActivities = new ArrayList<>();

    public static TopActivityManager getInstance() {
        return sInstance;
    }

    /** The top activity, which may already be finishing; null when there is none. */
    public synchronized Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /** Finishes every live activity; from another thread, on the main thread. */
    public void closeAllActivity() {
        final List<Activity> all;
        synchronized (this) {
            // The copy keeps the loop off the shared list, which onActivityDestroyed changes as
            // the activities finish.
            all = new ArrayList<>(mActivities);
        }
        Runnable finishAll = new Runnable() {
            @Override
            public void run() {
                for (Activity activity : all) {
                    activity.finish();
                }
            }
        };
        // On the main thread the finishes happen before returning; from other threads they are
        // posted and happen later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finishAll.run();
        } else {
            new Handler(Looper.getMainLooper()).post(finishAll);
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Removing first moves an activity already listed to the end instead of adding it twice;
        // e.g. [A, B] with A resumed becomes [B, A].
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
