/*
 * Keeps a list of weakly held activities, ordered by when each last resumed, fed by lifecycle
 * callbacks on the application; getTopActivity reads it from the end. Every access to the list
 * goes through the class lock, so the callbacks on the main thread and readers on other threads
 * see one consistent order.
 */
package com.ss.union.game.sdk.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Tracks the activities of the application in the order they were last resumed. */
public class ActivityUtils {
    private static final List<WeakReference<Activity>> resumed = new ArrayList<>();
    private static Application sApp;

    /** Registers the lifecycle callbacks once on each new application (the old one's activities are dropped). */
    public static synchronized void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (app == sApp) {
            return;
        }
        sApp = app;
        resumed.clear();
        app.registerActivityLifecycleCallbacks(new Callbacks());
    }

    /** The last resumed activity that is neither finishing nor destroyed, or null. */
    public static synchronized Activity getTopActivity() {
        // Walking from the end returns the most recent usable entry; a finishing activity is
        // skipped here but stays listed until it is destroyed.
        for (int i = resumed.size() - 1; i >= 0; i--) {
            Activity activity = resumed.get(i).get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    private static synchronized void remove(Activity activity) {
        // Going backwards means removing index i does not shift the entries still to visit;
        // cleared references are pruned on the same pass.
        for (int i = resumed.size() - 1; i >= 0; i--) {
            Activity a = resumed.get(i).get();
            if (a == null || a == activity) {
                resumed.remove(i);
            }
        }
    }

    private static class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (ActivityUtils.class) {
                // Removing before adding moves an activity that resumes again to the end instead
                // of listing it twice; both steps share one lock, so readers never see it missing.
                remove(activity);
                resumed.add(new WeakReference<>(activity));
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            remove(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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
}
