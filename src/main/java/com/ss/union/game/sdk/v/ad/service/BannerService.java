package com.ss.union.game.sdk.v.ad.service;

import com.ss.union.game.sdk.v.ad.callback.IBannerListener;

/**
 * Banners are shown by the client app, through the same path as any other ad.
 */
public class BannerService {

    public static BannerService getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final BannerService INSTANCE = new BannerService();
    }

    private BannerService() {
    }

    /**
     * adStyle goes to AdServiceImpl unchanged; the caller chooses the banner style value.
     */
    public void show(int adStyle, IBannerListener listener) {
        AdServiceImpl.getInstance().showAd(adStyle, listener);
    }
}
