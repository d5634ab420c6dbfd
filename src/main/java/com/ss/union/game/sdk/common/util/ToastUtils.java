package com.ss.union.game.sdk.common.util;

import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static final ToastUtils INSTANCE = new ToastUtils();

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    /** Shows a short toast; at once on the main thread, else posted to it. */
    public void toast(final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // The application context holds no activity. It is null before init.
                Toast.makeText(GlobalApplicationUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        // A toast needs a Looper thread, so off-main callers post to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MainThreadExecutor.post(show);
        }
    }
}
