/*
 * Fixed build constants for the ad module; versionCode is the value AdInitializer hands to
 * AdCore.init as its version.
 */
package com.ss.union.game.sdk.v.ad;

public final class AdBuildConfig {
    public static final boolean debug = false;
    public static final String packageName = "com.ss.union.game.sdk.v.ad";
    public static final String channel = "release";
    public static final String flavor = "";
    public static final int versionCode = 1460;
    public static final String versionName = "1.4.6.0";
}
