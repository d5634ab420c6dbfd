package com.ss.union.game.sdk.core.base.constant;

import com.ss.union.game.sdk.common.util.ResourceUtils;

public class LGUris {

    public static String getServerEnv() {
        return "online";
    }

    /**
     * The event server is a setting: the game's string resource lg_server_host.
     */
    public static String appEventLogUrl() {
        // The resource must include the scheme and end without a slash, because the path is
        // appended unchanged.
        return ResourceUtils.getString("lg_server_host") + "/service/2/app_log/";
    }
}
