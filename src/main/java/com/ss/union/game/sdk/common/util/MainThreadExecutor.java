package com.ss.union.game.sdk.common.util;

import android.os.Handler;
import android.os.Looper;

/** Posts onto the main looper, also when the caller is already on the main thread. */
public class MainThreadExecutor {

    public static void post(Runnable runnable) {
        // Always queued, so the runnable runs after the current main-loop message, never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long ms) {
        // ms is a delay from now; the runnable stays queued until then.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, ms);
    }
}
