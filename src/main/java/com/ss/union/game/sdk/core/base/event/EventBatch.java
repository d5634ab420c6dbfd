/*
 * An ordered list of records passed as one unit; getEvents returns the live list, so changes made
 * through it change the batch.
 */
package com.ss.union.game.sdk.core.base.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Events inserted or read together.
 */
class EventBatch {

    private final List<EventRecord> events = new ArrayList<>();

    void add(EventRecord record) {
        events.add(record);
    }

    int size() {
        return events.size();
    }

    List<EventRecord> getEvents() {
        return events;
    }
}
