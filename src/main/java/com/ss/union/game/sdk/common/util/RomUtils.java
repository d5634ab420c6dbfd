/*
 * Tells Xiaomi devices apart by manufacturer or brand, ignoring case.
 */
package com.ss.union.game.sdk.common.util;

import android.os.Build;

public class RomUtils {

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "xiaomi".equalsIgnoreCase(Build.BRAND);
    }
}
