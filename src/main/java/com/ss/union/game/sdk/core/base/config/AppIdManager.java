/*
 * Holds the game's two numeric ids, which init reads from string resources, and the SDK's two
 * fixed aids. Until init runs, both game ids are "".
 */
package com.ss.union.game.sdk.core.base.config;

import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.common.util.ResourceUtils;

/**
 * The game's ids (string resources lg_app_id, lg_ap_app_id; "" unless numeric) and the SDK's own.
 */
public class AppIdManager {
    private static final String SDK_AID = "284100";
    private static final String SDK_DEMO_AID = "284101";
    private static String lgAppId = "";
    private static String apAppId = "";

    public static void init() {
        lgAppId = readNumber("lg_app_id");
        apAppId = readNumber("lg_ap_app_id");
    }

    /**
     * Keeps the resource text only when Long.parseLong accepts it: "123" and "-5" pass, while
     * "12a", "" or a number beyond the long range give "".
     */
    private static String readNumber(String name) {
        String value = ResourceUtils.getString(GlobalApplicationUtils.getContext(), name, "");
        try {
            Long.parseLong(value);
            return value;
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static String lgAppID() {
        return lgAppId;
    }

    public static String apAppID() {
        return apAppId;
    }

    public static String sdkAid() {
        return SDK_AID;
    }

    public static String sdkDemoAid() {
        return SDK_DEMO_AID;
    }
}
