/*
 * Checks once whether Unity's player class can be found on the app's class loader and caches
 * "unity" or "native". Until init has run, engine() returns null and isUnityEngine() returns
 * false.
 */
package com.ss.union.game.sdk.core.base.utils;

import android.content.Context;

/**
 * The game engine, known by which engine's player class is present.
 */
public class SDKEngineUtils {
    private static final String UNITY = "unity";
    private static String engine;

    public static synchronized void init(Context context) {
        if (engine != null) {
            return;
        }
        try {
            // Passing false looks the class up without running its static initialisers.
            Class.forName("com.unity3d.player.UnityPlayer", false, context.getClassLoader());
            engine = UNITY;
        } catch (Throwable e) {
            engine = "native";
        }
    }

    public static String engine() {
        return engine;
    }

    public static boolean isUnityEngine() {
        return UNITY.equals(engine);
    }
}
