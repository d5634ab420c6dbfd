package com.ss.union.game.sdk.v.ad.service;

import com.ss.union.game.sdk.v.ad.callback.ISplashListener;

/**
 * Splash ads are shown by the client app, through the same path as any other ad.
 */
public class SplashService {
    /**
     * Style every splash request is sent with, since show() takes no style from the caller.
     */
    public static final int AD_STYLE_SPLASH = 2;

    public static SplashService getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SplashService INSTANCE = new SplashService();
    }

    private SplashService() {
    }

    public void show(ISplashListener listener) {
        AdServiceImpl.getInstance().showAd(AD_STYLE_SPLASH, listener);
    }
}
