/*
 * Checks whether an archive carries 32-bit ARM native libraries, and picks a communication package
 * from installed apps whose activities answer the "momoyu.intent.ad.MmyAdActivity" action. The
 * pick is kept in a static field that starts with a default name, so getMmyPkg returns that
 * default until initMmyPkg has run.
 */
package com.ss.union.game.sdk.v.core.keepalive;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ss.union.game.sdk.common.util.logger.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VPackageUtils {
    private static final String TAG = "VPackageUtils";
    /**
     * Shared static state, replaced only by initMmyPkg.
     */
    private static String mmyPkg = "com.playgame.havefun";


    // 包中含有 32 位 ARM 库时视为非 64 位
    public static boolean is64Abi(File file) {
        try (ZipFile zipFile = new ZipFile(file)
        ) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Names are matched as substrings, so a matching path anywhere in the archive
                // counts.
                if (name.contains("lib/armeabi") || name.contains("lib/armeabi-v7a")) {
                    return false;
                }
            }
        } catch (Exception e) {
            // An unreadable or missing file is not reported to the caller, and the method falls
            // through to true.
            e.printStackTrace();
        }
        return true;
    }

    public static List<String> getAllMmyPkg(Context context) {
        List<String> allMmyPkg = new ArrayList<>();
        // A null context gives an empty list instead of throwing.
        PackageManager packageManager = context != null ? context.getPackageManager() : null;
        if (packageManager != null) {
            try {
                Intent intent = new Intent("momoyu.intent.ad.MmyAdActivity");
                List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                LogUtils.log(TAG, "allMmyPkg = " + infos);
                for (ResolveInfo info : infos) {
                    allMmyPkg.add(info.activityInfo.packageName);
                    LogUtils.log(TAG, info.activityInfo.packageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.log(TAG, "activity == null " + (context == null));
            if (context != null) {
                LogUtils.log(TAG, "activity.getPackageManager() == null " + (context.getPackageManager() == null));
            }
        }
        return allMmyPkg;
    }

    public static void initMmyPkg(Context context) {
        List<String> allMmyPkg = getAllMmyPkg(context);
        if (allMmyPkg != null && !allMmyPkg.isEmpty()) {
            // The default is kept whenever it is among the results. Otherwise the first match in
            // PackageManager order replaces it: [a, b] picks a, while [a, com.playgame.havefun]
            // keeps the default. An empty result also keeps the default.
            if (!allMmyPkg.contains("com.playgame.havefun")){
                mmyPkg = allMmyPkg.get(0);
            }
        }
        LogUtils.log(TAG, "多包共存时通信包 MmyPkg" + mmyPkg);
    }

    public static String getMmyPkg() {
        return mmyPkg;
    }
}
