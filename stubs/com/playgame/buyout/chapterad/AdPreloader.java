// Stand-in for outside code that can't be had here: replaces the client app's ad bridge
// (ad preloading). Nothing is loaded: the requested style is logged.
package com.playgame.buyout.chapterad;

import android.app.Activity;

public class AdPreloader {
    private static final AdPreloader INSTANCE = new AdPreloader();

    public static AdPreloader getInstance() {
        return INSTANCE;
    }

    public void preload(Activity activity, int adStyle) {
        AdCore.log("preload adStyle = " + adStyle);
    }
}
