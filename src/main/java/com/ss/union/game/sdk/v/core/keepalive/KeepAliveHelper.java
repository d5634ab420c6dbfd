/*
 * Tells whether the client app, whose package name comes from VPackageUtils, has a running
 * process. It does this by scanning the processes that ActivityManager reports. Each helper holds
 * no state.
 */
package com.ss.union.game.sdk.v.core.keepalive;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class KeepAliveHelper {

    public static KeepAliveHelper newInstance() {
        return new KeepAliveHelper();
    }

    /** Whether the client app has a running process (its main process or one of its own). */
    public boolean isBinderAlive(Context context) {
        String pkg = VPackageUtils.getMmyPkg();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // ActivityManager gives null when it has no process list to report, which is treated as
        // not running.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            String name = process.processName;
            // Matches the package itself or one of its own processes named pkg:suffix, so
            // com.x:remote counts but com.xy does not.
            if (name != null && (name.equals(pkg) || name.startsWith(pkg + ":"))) {
                return true;
            }
        }
        return false;
    }
}
