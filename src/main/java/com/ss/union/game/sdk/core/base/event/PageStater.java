/*
 * Public entry to the event pipeline. V1.onEvent turns a page, an event name and an optional value
 * into a one-record batch and hands it to the single event thread, which stores it and then runs
 * the uploader. Init removes expired rows on that same thread. recordInsert counts stored events
 * per name and updatePageState counts sent events per page. Both log the totals and are
 * synchronized on the class, because the two HashMaps are not thread-safe. The counts exist only
 * in memory for the life of the process.
 */
package com.ss.union.game.sdk.core.base.event;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the event system: records events and keeps per-page counts of stored and sent events.
 */
public class PageStater {

    private static final EventUploader UPLOADER = new EventUploader();
    private static final Map<String, Integer> STORED = new HashMap<>();
    private static final Map<String, Integer> SENT = new HashMap<>();

    /**
     * The second argument is not used.
     */
    public static void init(Context context, Object unused) {
        // Posted to the event thread, so the cleanup runs before any event posted after init
        // returns.
        TeaSafeThread.getInst().ensureTeaThreadLite(new Runnable() {
            @Override
            public void run() {
                EventDatabase.getInstance().deleteExpired();
            }
        });
    }

    /**
     * count below 0 means one event.
     */
    static synchronized void recordInsert(boolean ok, String name, int count) {
        if (ok) {
            // A count of -1 adds 1 and a count of 5 adds 5; a failed insert adds nothing, so the
            // logged total is null for a name never stored.
            add(STORED, name, count < 0 ? 1 : count);
        }
        EventLogger.log("insert " + name + (ok ? " ok" : " failed") + ", stored so far " + STORED.get(name));
    }

    /**
     * time below 0 means now.
     */
    static synchronized void updatePageState(boolean ok, String page, long time) {
        if (ok) {
            add(SENT, page, 1);
        }
        // A time of -1 logs the current clock instead.
        long at = time < 0 ? System.currentTimeMillis() : time;
        EventLogger.log("page " + page + (ok ? " sent" : " not sent") + " at " + at + ", sent so far " + SENT.get(page));
    }

    private static void add(Map<String, Integer> counts, String key, int n) {
        Integer old = counts.get(key);
        // A missing key starts from 0, so the first add of 1 stores 1.
        counts.put(key, (old == null ? 0 : old) + n);
    }

    public static class V1 {

        public static void onEvent(String page, String event) {
            onEvent(page, event, null);
        }

        public static void onEvent(String page, String event, String value) {
            // The value goes in as a string under "value"; when it is null the key is left out.
            JSONObject ext = new JSONObject();
            try {
                ext.put("page", page);
                if (value != null) {
                    ext.put("value", value);
                }
            } catch (Exception e) {
                EventLogger.logError("event params fail: ", e);
            }
            final EventBatch batch = new EventBatch();
            // Id 0 marks the record as not yet stored; the time is taken on the calling thread, so
            // it is the call time, not the later insert time.
            batch.add(new EventRecord(0, System.currentTimeMillis(), event, ext.toString()));
            TeaSafeThread.getInst().ensureTeaThreadLite(new Runnable() {
                @Override
                public void run() {
                    // Insert and upload share one task, so each upload run starts after its own
                    // event is written.
                    EventDatabase.getInstance().insertEvents(batch);
                    UPLOADER.handle();
                }
            });
        }
    }
}
