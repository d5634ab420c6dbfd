// Stand-in for outside code that can't be had here: replaces the client app's ad bridge.
// The host is the installed client app; no real ad is played, a play just answers success
// while the host is installed and the bridge was initialised.
package com.playgame.buyout.chapterad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.playgame.buyout.chapterad.callback.InitCallback;
import com.playgame.buyout.chapterad.callback.LogCallback;
import com.playgame.buyout.chapterad.callback.PlayCallback;
import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;

import java.util.List;

public class AdCore {
    public static final String HOST_ACTION = "momoyu.intent.ad.MmyAdActivity";
    public static final String DEFAULT_HOST = "com.playgame.havefun";

    private static boolean initSuccess = false;
    private static LogCallback logCallback;

    public static void init(Context context, int sdkVersionCode, InitCallback callback, LogCallback logger) {
        logCallback = logger;
        String host = hostPackage(context);
        log("init sdkVersionCode = " + sdkVersionCode + " host = " + host);
        if (hostVersionCode(context, host) > 0) {
            initSuccess = true;
            callback.onResult(0, "success");
        } else {
            callback.onResult(-1, "host app " + host + " is not installed");
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** The installed host's versionCode, 0 when it is not installed. */
    public static int getHostVersionCode() {
        Context context = GlobalApplicationUtils.getContext();
        return hostVersionCode(context, hostPackage(context));
    }

    public static void showAd(Activity activity, AdPlayParams params, final PlayCallback callback) {
        log("showAd adStyle = " + params.adStyle);
        final int code;
        final String msg;
        if (!initSuccess) {
            code = -2;
            msg = "ad bridge is not initialised";
        } else if (getHostVersionCode() <= 0) {
            code = -1;
            msg = "host app is not installed";
        } else {
            code = 200;
            msg = "success";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, msg);
            }
        });
    }

    static void log(String msg) {
        if (logCallback != null) {
            logCallback.log(msg);
        }
    }

    private static String hostPackage(Context context) {
        List<ResolveInfo> infos = context.getPackageManager()
                .queryIntentActivities(new Intent(HOST_ACTION), PackageManager.MATCH_DEFAULT_ONLY);
        return infos.isEmpty() ? DEFAULT_HOST : infos.get(0).activityInfo.packageName;
    }

    private static int hostVersionCode(Context context, String host) {
        try {
            return context.getPackageManager().getPackageInfo(host, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
