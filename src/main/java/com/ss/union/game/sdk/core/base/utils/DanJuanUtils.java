/*
 * At init, decides whether the package named by VPackageUtils.getMmyPkg installed this app, and
 * records that package's version code. reportEvent sends the flag as an event value of "1" or "0".
 */
package com.ss.union.game.sdk.core.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ss.union.game.sdk.core.base.event.PageStater;
import com.ss.union.game.sdk.v.core.keepalive.VPackageUtils;

/**
 * Whether the game runs inside the virtual container app: it does when the container installed it.
 */
public class DanJuanUtils {
    public static int mmyAppVersionCode;
    private static boolean runningDanJuanVirtual;

    public static void init(Context context) {
        PackageManager pm = context.getPackageManager();
        String mmyPkg = VPackageUtils.getMmyPkg();
        // When the installer is unknown the platform returns null, and equals then gives false.
        runningDanJuanVirtual = mmyPkg.equals(pm.getInstallerPackageName(context.getPackageName()));
        try {
            mmyAppVersionCode = pm.getPackageInfo(mmyPkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A version code of 0 means the package is not installed.
            mmyAppVersionCode = 0;
        }
    }

    public static boolean isRunningDanJuanVirtual() {
        return runningDanJuanVirtual;
    }

    public static void reportEvent() {
        PageStater.V1.onEvent("sdk_env", "danjuan_env", isRunningDanJuanVirtual() ? "1" : "0");
    }
}
