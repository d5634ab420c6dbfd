package com.ss.union.game.sdk.common.util;

import android.content.Context;

public class GlobalApplicationUtils {
    /**
     * Null until init. The utilities reading it fail before then.
     */
    private static volatile Context sContext;

    /** Keeps the application context; a later call with another context replaces it. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
