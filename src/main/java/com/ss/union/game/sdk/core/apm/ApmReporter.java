/*
 * Stand-in for the outside performance-monitoring service, which is not part of this project:
 * it keeps the settings it is started with and logs them; it sends nothing.
 */
package com.ss.union.game.sdk.core.apm;

import android.content.Context;

import com.ss.union.game.sdk.common.util.logger.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ApmReporter {
    private static final Map<String, String> settings = new HashMap<>();

    public static synchronized void init(Context context, String apAppId, String sdkAid, int versionCode,
                                         String versionName, String channel, Map<String, String> commonParam) {
        // Each init replaces all earlier settings.
        settings.clear();
        if (commonParam != null) {
            // Copied first, so the named keys below win over the same keys in commonParam.
            settings.putAll(commonParam);
        }
        settings.put("ap_app_id", apAppId);
        settings.put("sdk_aid", sdkAid);
        settings.put("version_code", String.valueOf(versionCode));
        settings.put("version_name", versionName);
        settings.put("channel", channel);
        // Logged only when the log switch is on. HashMap gives no fixed key order.
        LogUtils.log("ApmReporter", "apm started with " + settings);
    }
}
