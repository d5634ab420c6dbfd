/*
 * One event as stored and sent. The parameters stay JSON text and are parsed again each time
 * getPage or toJson needs them, so text that fails to parse acts as an empty object.
 */
package com.ss.union.game.sdk.core.base.event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One stored event: its row id (0 before it is stored), time, name and parameters as JSON text.
 */
class EventRecord {

    private final long id;
    private final long timestamp;
    private final String name;
    private final String extJson;

    /**
     * Pass id 0 for an event that is not yet stored.
     */
    EventRecord(long id, long timestamp, String name, String extJson) {
        this.id = id;
        this.timestamp = timestamp;
        this.name = name;
        this.extJson = extJson;
    }

    long getId() {
        return id;
    }

    long getTimestamp() {
        return timestamp;
    }

    String getName() {
        return name;
    }

    String getExtJson() {
        return extJson;
    }

    String getPage() {
        // Returns "" when the parameters have no page key.
        return params().optString("page");
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", name);
            json.put("local_time_ms", timestamp);
            // Formatted in the device's default time zone; Locale.US keeps the digits ASCII
            // whatever the device language.
            json.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp)));
            // Added as a nested object, not as the raw text.
            json.put("params", params());
        } catch (Exception e) {
            // On failure the keys already put are kept, and that partial object is returned.
            EventLogger.logError("event toJson fail: ", e);
        }
        return json;
    }

    // Unreadable parameters count as none.
    private JSONObject params() {
        try {
            return new JSONObject(extJson);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
