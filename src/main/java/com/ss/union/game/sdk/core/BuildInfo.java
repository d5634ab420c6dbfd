package com.ss.union.game.sdk.core;

/**
 * 构建与版本信息。
 */
public final class BuildInfo {
    public static final String PACKAGE_NAME = "com.ss.union.game.sdk.v.core";

    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 1460;

    public static final String VERSION_NAME = "1.4.6.0";

    /**
     * Versions of the bundled SDKs. A "null" is the literal text, not a Java null, so null checks
     * will not treat it as unset.
     */
    public static final String AD_SDK_M_VERSION = "null";

    public static final String AD_SDK_VERSION = "null";

    public static final String APM_SDK_VERSION = "1.4.4";

    public static final String APPLOG_VERSION = "6.10.1";

    public static final String SLIDER_VERIFY_SDK_VERSION = "1.1.1-alpha.0";

    public static final String CAICT_SDK_VERSION = "null";

    public static final String ONE_KEY_LOGIN_SDK_VERSION = "0.0.1.4";
    public static final String DOUYIN_LOGIN_SDK_VERSION = "0.0.1.3";

}
