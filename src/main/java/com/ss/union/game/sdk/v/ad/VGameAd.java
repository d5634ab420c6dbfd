package com.ss.union.game.sdk.v.ad;

import com.ss.union.game.sdk.v.ad.service.AdServiceImpl;
import com.ss.union.game.sdk.v.ad.service.IVGameAdService;

/**
 * Entry of the ad module for the game.
 */
public class VGameAd {
    /**
     * Always the same shared AdServiceImpl, so callers may call this repeatedly.
     */
    public static IVGameAdService getAdService() {
        return AdServiceImpl.getInstance();
    }
}
