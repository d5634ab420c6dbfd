package com.ss.union.game.sdk.common.net.http.base.in;

import com.ss.union.game.sdk.common.net.http.base.response.CoreNetResponse;

/**
 * Request callbacks; override the ones needed. Order: start, then success or error, then end.
 */
public class ICoreNetCallback<T, R extends ICoreNetRequest> {

    /**
     * Start and end are called on failure too, all on the request's worker thread.
     */
    public void onNetStart(R request) {
    }

    public void onNetEnd(R request) {
    }

    /**
     * Here response.data is null. code() is -1 when no status came back.
     */
    public void onNetError(R request, CoreNetResponse<T, R> response) {
    }

    public void onNetSuccess(R request, CoreNetResponse<T, R> response) {
    }

    public void onNetProgress(R request, float currentLen, float totalLen, float currentProgress) {
    }
}
