/*
 * Answers questions about this app and other installed packages through the package manager.
 */
package com.ss.union.game.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isInstalledApp(String pkg) {
        // getPackageInfo throws for an unknown package, which is read as not installed; before
        // GlobalApplicationUtils.init the null context also ends here as false.
        try {
            GlobalApplicationUtils.getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Intent getLaunchIntentForPackage(Context context, String pkg) {
        return context.getPackageManager().getLaunchIntentForPackage(pkg);
    }
}
