/*
 * Callbacks through which a log manager reports that its list changed, was cleared, grew, or lost
 * a code.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.in;

import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCLog;

public interface LogListener {
    void onLogChanged();

    void onLogsCleared();

    void onLogAdded(BCLog log);

    void onLogDeleted(String code);
}
