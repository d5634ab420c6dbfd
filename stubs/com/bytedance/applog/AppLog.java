/*
 * Stand-in for the outside device-registration library, which can't be had here. It makes the
 * device's ids once (random numbers, a random oaid) and keeps them in SharedPreferences, so the same
 * device gets the same ids on the next start. Before init() every id is null.
 */
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.UUID;

public class AppLog {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String did;
    private static String iid;
    private static String ssid;
    private static String userUniqueId;
    private static String oaid;

    public static synchronized void init(Context context, String appId, String channel) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
        did = idOf(sp, "did", numericId());
        iid = idOf(sp, "iid", numericId());
        ssid = idOf(sp, "ssid", numericId());
        userUniqueId = idOf(sp, "user_unique_id", numericId());
        oaid = idOf(sp, "oaid", UUID.randomUUID().toString());
        Log.i("AppLog", "registered app " + appId + " (" + channel + "): did " + did + ", iid " + iid);
    }

    private static String idOf(SharedPreferences sp, String key, String fresh) {
        String id = sp.getString(key, null);
        if (id == null) {
            id = fresh;
            sp.edit().putString(key, id).commit();
        }
        return id;
    }

    private static String numericId() {
        return String.valueOf(1000000000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 9000000000000000L);
    }

    public static synchronized String getDid() {
        return did;
    }

    public static synchronized String getIid() {
        return iid;
    }

    public static synchronized String getSsid() {
        return ssid;
    }

    public static synchronized String getUserUniqueID() {
        return userUniqueId;
    }

    public static synchronized String getOaid() {
        return oaid;
    }
}
