/*
 * Supplies two ids for the event header. The open udid is the system ANDROID_ID when it can be
 * read and is non-empty, and otherwise a random id kept in preferences. The client udid is always
 * a random UUID kept the same way, so it stays the same across launches.
 */
package com.ss.union.game.sdk.core.base.event;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.ss.union.game.sdk.common.util.SPUtils;

import java.util.UUID;

/**
 * Device ids for the event header; an id that has to be made is made once and kept.
 */
class UdidProvider {

    private static final String SP_NAME = "lg_event_udid";

    static String getOpenUdid(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            EventLogger.logError("read android id fail: ", e);
        }
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        // Removing the dashes from a UUID leaves 32 hex characters, and the first 16 are kept;
        // this value is built on every call and thrown away when an id is already stored.
        return storedId("open_udid", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
    }

    static String getClientUdid(Context context) {
        return storedId("client_udid", UUID.randomUUID().toString());
    }

    /**
     * Synchronized, so two first calls cannot each store a different id; a stored empty string
     * counts as absent.
     */
    private static synchronized String storedId(String key, String fresh) {
        SPUtils sp = SPUtils.getInstance(SP_NAME);
        String id = sp.getString(key, "");
        if (TextUtils.isEmpty(id)) {
            id = fresh;
            sp.put(key, id);
        }
        return id;
    }
}
