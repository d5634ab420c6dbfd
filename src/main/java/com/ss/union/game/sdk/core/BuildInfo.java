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
     * These hold the literal text "null", not a Java null, so null checks will not treat them as
     * unset.
     */
    public static final String UNSET_VERSION_A = "null";

    public static final String UNSET_VERSION_B = "null";

    public static final String CORE_VERSION = "1.4.4";

    public static final String ENGINE_VERSION = "6.10.1";

    public static final String ALPHA_VERSION = "1.1.1-alpha.0";

    public static final String UNSET_VERSION_C = "null";

    /**
     * The previous plugin version sits beside the current one, and both are dotted strings, so
     * compare them by parts rather than as text.
     */
    public static final String PLUGIN_VERSION = "0.0.1.4";
    public static final String PLUGIN_VERSION_PREVIOUS = "0.0.1.3";

}
