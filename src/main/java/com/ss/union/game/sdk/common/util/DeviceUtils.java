/*
 * Reads the application's display label through the context held by GlobalApplicationUtils, which
 * must be initialised first.
 */
package com.ss.union.game.sdk.common.util;

import android.content.Context;

public class DeviceUtils {

    /** The application's label. */
    public static String getAppName() {
        Context context = GlobalApplicationUtils.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
