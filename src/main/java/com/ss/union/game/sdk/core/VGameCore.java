/*
 * Public check of whether SDK initialisation succeeded, read from SdkInitManager.
 */
package com.ss.union.game.sdk.core;

import com.ss.union.game.sdk.core.base.init.provider.SdkInitManager;

public class VGameCore {

    public static boolean isSdkInitSuccess() {
        return SdkInitManager.isInitSucceeded();
    }
}
