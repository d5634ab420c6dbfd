/*
 * Holds the game's channel and three switches, which init reads from its string resources. Before
 * init runs, the channel is "" and every switch is off.
 */
package com.ss.union.game.sdk.core.base.config;

import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.common.util.ResourceUtils;

/**
 * The game's settings, read from its string resources ("true" switches a flag on; missing = off).
 */
public class ConfigManager {
    private static String appChannel = "";
    private static boolean debug;
    private static boolean envCheck;
    private static boolean noUserLogin;

    public static void init() {
        appChannel = read("lg_app_channel");
        // The comparison is exact and case-sensitive, so "True" or " true" leave the flag off.
        debug = "true".equals(read("lg_debug"));
        envCheck = "true".equals(read("lg_env_check"));
        noUserLogin = "true".equals(read("lg_no_user_login"));
    }

    private static String read(String name) {
        return ResourceUtils.getString(GlobalApplicationUtils.getContext(), name, "");
    }

    public static class AppConfig {

        public static boolean isOpenEnvCheck() {
            return envCheck;
        }

        public static boolean isDebug() {
            return debug;
        }

        /**
         * A fixed prefix that does not come from the resources.
         */
        public static String loggerPrefix() {
            return "V_GAME";
        }

        public static String appChannel() {
            return appChannel;
        }
    }

    public static class LoginConfig {

        public static boolean isNoUserLogin() {
            return noUserLogin;
        }
    }
}
