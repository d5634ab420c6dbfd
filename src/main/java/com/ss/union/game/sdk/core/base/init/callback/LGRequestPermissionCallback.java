package com.ss.union.game.sdk.core.base.init.callback;

import java.util.List;

/**
 * Handed in by the game to learn which of the asked permissions ended up granted and which denied.
 */
public interface LGRequestPermissionCallback {
    void onRequestPermissionResult(List<String> granted, List<String> denied);
}
