package com.ss.union.game.sdk.core.base.event;

import android.util.Log;

import com.ss.union.game.sdk.common.util.logger.LogUtils;

/**
 * Log lines of the event system; plain lines follow the SDK's log switch, errors always go out.
 */
class EventLogger {

    private static final String TAG = "LGEvent";

    static void log(String msg) {
        LogUtils.log(TAG, msg);
    }

    static void log(String msg, Throwable t) {
        // With a throwable, the stack trace follows the message on new lines.
        LogUtils.log(TAG, t == null ? msg : msg + "\n" + Log.getStackTraceString(t));
    }

    /**
     * Goes straight to Log.e, so it bypasses the SDK's log switch.
     */
    static void logError(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
