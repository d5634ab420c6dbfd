package com.ss.union.game.sdk.core.init.callback;

/**
 * Handed in by the game to SdkInitManager.init; told the device ids on success.
 */
public interface LGSdkInitCallback {

    void onInitSuccess(String did, String iid, String ssid, String userUniqueId);

    /**
     * code and reason say why initialisation failed.
     */
    void onInitFailed(int code, String reason);
}
