package com.ss.union.game.sdk.v.ad.report;

import com.ss.union.game.sdk.core.base.event.PageStater;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records one event per ad request with its outcome and how long it took since prepare().
 */
public class AdReporter {
    /**
     * Shared by all requests: a second prepare() before report() overwrites the start time.
     */
    private static long startTime = 0;

    public static void prepare() {
        startTime = System.currentTimeMillis();
    }

    /** duration_ms is 0 for a request that was never prepared (rejected before it started). */
    public static void report(int adStyle, boolean success, String msg) {
        // Example: prepare() at 1000 ms and report() at 1350 ms give duration_ms 350.
        long duration = startTime > 0 ? System.currentTimeMillis() - startTime : 0;
        // Cleared so a later unprepared report gets 0, not the time since this request began.
        startTime = 0;
        JSONObject value = new JSONObject();
        try {
            value.put("ad_style", adStyle);
            value.put("msg", msg);
            value.put("duration_ms", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PageStater.V1.onEvent("ad", success ? "ad_show_success" : "ad_show_fail", value.toString());
    }
}
