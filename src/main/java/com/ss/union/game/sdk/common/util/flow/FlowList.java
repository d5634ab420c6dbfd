package com.ss.union.game.sdk.common.util.flow;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its items in order, each after the previous one's finish(); after the last, the listener's
 * onFinish(). Items that finish synchronously make the whole run synchronous.
 */
public class FlowList {
    private final List<FlowItem> items = new ArrayList<>();
    private FlowListener listener;
    /**
     * -1 before start. During a run it is the running item's index; it equals size once the
     * listener is called.
     */
    private int index = -1;

    public FlowList then(FlowItem item) {
        item.list = this;
        items.add(item);
        return this;
    }

    public FlowList register(FlowListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // Calling start again reruns from the first item.
        index = -1;
        next();
    }

    // Only the running item's finish() moves the flow on.
    void onItemFinished(FlowItem item) {
        // A repeated finish(), or one from an item not yet running, is ignored.
        if (index >= 0 && index < items.size() && items.get(index) == item) {
            next();
        }
    }

    private void next() {
        index++;
        if (index < items.size()) {
            // A doIt that calls finish() at once makes next() nest, so a long synchronous list
            // deepens the stack.
            items.get(index).doIt();
        } else if (listener != null) {
            listener.onFinish();
        }
    }

    public interface FlowListener {
        void onFinish();
    }

    public static class FlowListenerAdapter implements FlowListener {
        @Override
        public void onFinish() {
        }
    }
}
