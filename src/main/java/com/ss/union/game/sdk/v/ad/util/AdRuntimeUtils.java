package com.ss.union.game.sdk.v.ad.util;

import com.playgame.buyout.chapterad.AdCore;

public class AdRuntimeUtils {
    /** The virtual host answers for ads when it reports a version. */
    public static boolean isRunningInVirtual() {
        // A host version of 0 or below means no virtual host.
        return AdCore.getHostVersionCode() > 0;
    }
}
