/*
 * Debug logging behind a volatile switch that is off until updateLogSwitch(true); tagged calls log
 * under "V_GAME-<tag>", e.g. tag "Net" gives "V_GAME-Net".
 */
package com.ss.union.game.sdk.common.util.logger;

import android.util.Log;

public class LogUtils {
    public static String COMMON_TAG = "V_GAME";
    private static volatile boolean sOn;

    public static void updateLogSwitch(boolean on) {
        sOn = on;
    }

    public static void log(String msg) {
        if (sOn) {
            Log.d(COMMON_TAG, msg);
        }
    }

    public static void log(String tag, String msg) {
        if (sOn) {
            Log.d(COMMON_TAG + "-" + tag, msg);
        }
    }
}
