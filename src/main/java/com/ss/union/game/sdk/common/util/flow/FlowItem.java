package com.ss.union.game.sdk.common.util.flow;

/** One step of a {@link FlowList}; it must call {@link #finish()} when done so the next step runs. */
public abstract class FlowItem {
    /**
     * Set by FlowList.then; without a list, finish() does nothing.
     */
    FlowList list;

    public abstract void doIt();

    protected final void finish() {
        if (list != null) {
            list.onItemFinished(this);
        }
    }
}
