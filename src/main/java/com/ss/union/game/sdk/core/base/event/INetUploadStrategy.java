package com.ss.union.game.sdk.core.base.event;

import com.ss.union.game.sdk.core.base.constant.LGUris;

/**
 * Sends the stored events to the event log server.
 */
interface INetUploadStrategy {

    /**
     * Interface fields are static and read once, when the interface is first loaded, so later
     * resource changes are not seen.
     */
    String APP_EVENT_LOG_URL = LGUris.appEventLogUrl();

    int handle();
}
