/*
 * Listener for banner ads that adds nothing to IAdListener's error and success callbacks.
 */
package com.ss.union.game.sdk.v.ad.callback;

public interface IBannerListener extends IAdListener {
}
