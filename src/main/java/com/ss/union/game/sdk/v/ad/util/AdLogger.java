/*
 * Writes ad-module log messages through LogUtils under the single tag VGameAd.
 */
package com.ss.union.game.sdk.v.ad.util;

import com.ss.union.game.sdk.common.util.logger.LogUtils;

public class AdLogger {
    public static final String TAG = "VGameAd";

    public static void log(String msg) {
        LogUtils.log(TAG, msg);
    }
}
