/*
 * Holds process-wide headers and query parameters that requests can opt into, and creates POST
 * requests. The maps are synchronized and handed out only as copies, so a request can add to its
 * copy without touching the shared state.
 */
package com.ss.union.game.sdk.common.net;

import android.content.Context;
import android.os.Build;

import com.ss.union.game.sdk.common.net.http.base.in.ACoreRequestPost;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry of the SDK's HTTP client: holds the common header and the common parameters of requests.
 */
public class CoreNetClient {

    private static final Map<String, String> COMMON_HEADERS = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static final Map<String, String> COMMON_PARAMS = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public static void init(Context context, String aid) {
        COMMON_HEADERS.put("aid", aid);
        // The agent joins the package name, Android release and device model, e.g.
        // "com.example.game (Linux; Android 13; Pixel 7)".
        COMMON_HEADERS.put("User-Agent", context.getPackageName() + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
    }

    public static void commonParam(String key, String value) {
        COMMON_PARAMS.put(key, value);
    }

    public static ACoreRequestPost post(String url) {
        return new ACoreRequestPost(url);
    }

    public static Map<String, String> commonHeaders() {
        // Copying iterates the map, which the synchronized wrapper does not guard by itself, so
        // its lock is held here.
        synchronized (COMMON_HEADERS) {
            return new LinkedHashMap<>(COMMON_HEADERS);
        }
    }

    public static Map<String, String> commonParams() {
        synchronized (COMMON_PARAMS) {
            return new LinkedHashMap<>(COMMON_PARAMS);
        }
    }
}
