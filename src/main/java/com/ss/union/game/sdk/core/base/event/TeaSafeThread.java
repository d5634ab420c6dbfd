/*
 * Owns one HandlerThread that starts when the class loads. Tasks posted through
 * ensureTeaThreadLite run one at a time in the order they were posted.
 */
package com.ss.union.game.sdk.core.base.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The one background thread on which events are stored and uploads are settled.
 */
class TeaSafeThread {

    private static final TeaSafeThread INSTANCE = new TeaSafeThread();

    private final Handler handler;

    private TeaSafeThread() {
        HandlerThread thread = new HandlerThread("TeaSafeThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    static TeaSafeThread getInst() {
        return INSTANCE;
    }

    void ensureTeaThreadLite(Runnable task) {
        // Already on this thread, the task runs inline instead of queuing behind the task that is
        // calling it, so nested work finishes before the caller returns.
        if (Looper.myLooper() == handler.getLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
