/*
 * Wraps a preferences file opened through the global application context; each getInstance call
 * makes a new wrapper, and each put writes one key in its own edit.
 */
package com.ss.union.game.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** One named SharedPreferences file of the application; writes are applied asynchronously. */
public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = GlobalApplicationUtils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public void put(String key, String value) {
        // apply returns before the disk write, so a read right after sees the new value from
        // memory, but a crash at that moment can lose it.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }
}
