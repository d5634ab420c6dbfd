package com.ss.union.game.sdk.v.ad.callback;

public interface IAdListener {
    /**
     * Called when the ad fails; code and msg carry the reason.
     */
    void onError(int code, String msg);

    /** The ad was shown: the game gives its reward here. */
    void onSuccess(int adStyle);
}
