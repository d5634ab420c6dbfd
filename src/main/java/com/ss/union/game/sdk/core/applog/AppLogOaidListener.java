/*
 * Callback that receives the oaid once AppLogManager has loaded it.
 */
package com.ss.union.game.sdk.core.applog;

public interface AppLogOaidListener {

    void onOaidLoaded(String oaid);
}
