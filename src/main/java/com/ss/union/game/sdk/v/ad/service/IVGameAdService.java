/*
 * Lists the ad calls a game makes: show an ad or a banner by style, show a splash ad, or preload
 * an ad. Results come back through the listener.
 */
package com.ss.union.game.sdk.v.ad.service;

import com.ss.union.game.sdk.v.ad.callback.IAdListener;
import com.ss.union.game.sdk.v.ad.callback.IBannerListener;
import com.ss.union.game.sdk.v.ad.callback.ISplashListener;

public interface IVGameAdService {
    void showAd(int adStyle, IAdListener listener);

    void showBanner(int adStyle, IBannerListener listener);

    void showSplashAd(ISplashListener listener);

    void preLoadAd(int adStyle);
}
