package com.ss.union.game.sdk.core.base.debug.behaviour_check;

import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.BCLogManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.in.IBCLogManager;

/**
 * 行为检测入口
 */
public class LGBehaviourCheck {

    /**
     * Never null. While env check is off the BCError factories return null, so error() and
     * warning() record nothing.
     */
    public static IBCLogManager behaviour() {
        return BCLogManager.getInstance();
    }

    /**
     * Creates the log manager, and with it the startup logs, when env check is on.
     */
    public static void initBehaviourCheck() {
        // The call is made only for its side effect, and the returned manager is not kept. With
        // env check off, nothing is created here.
        if (ConfigManager.AppConfig.isOpenEnvCheck()) {
            BCLogManager.getInstance();
        }
    }
}
