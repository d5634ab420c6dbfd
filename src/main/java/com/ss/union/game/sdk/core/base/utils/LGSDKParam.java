/*
 * Builds a fresh flat String map of common request parameters from app ids, runtime environment,
 * engine, server environment, the stored user id, and platform name, version and extra entries
 * that it gets by reflection. Every reflective lookup falls back quietly when it fails: the name
 * becomes "V_SDK", the version becomes the build version code, and the extra entries are skipped.
 */
package com.ss.union.game.sdk.core.base.utils;

import android.text.TextUtils;

import org.joor.Reflect;
import com.ss.union.game.sdk.core.BuildInfo;
import com.ss.union.game.sdk.core.base.account.user.UserIdStore;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.constant.LGUris;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LGSDKParam {
    private static final String KEY_SDK_PLATFORM_KEY = "lg_sdk_real_platform";
    private static final String KEY_SDK_PLATFORM_VERSION_KEY = "lg_sdk_real_platform_version";
    private static final String KEY_SDK_PLATFORM_RUNNING_ENV = "lg_sdk_platform_running_env";
    private static final String KEY_SDK_PLATFORM_SERVER_ENV = "lg_sdk_platform_server_env";
    private static final String KEY_SDK_PLATFORM_APPLOG_ID = "lg_sdk_platform_aid";
    private static final String KEY_SDK_PLATFORM_OHAYOO_ID = "lg_sdk_platform_vid";
    public static final String KEY_SDK_PLATFORM_UID = "lg_sdk_platform_uid";
    public static final String KEY_SDK_ENGINE = "lg_sdk_engine";

    /**
     * A failed reflective call or an empty result both give the fixed name "V_SDK".
     */
    private static String sdkPlatform() {
        try {
            String platform = Reflect.onClass("com.ss.union.game.sdk.common.platform.a").call("platform").get();
            if (!TextUtils.isEmpty(platform)) {
                return platform;
            }
        } catch (Throwable e) {
            //ignore
        }
        return "V_SDK";
    }

    /**
     * Falls back to the SDK's own version code when the reflected version is absent or empty.
     */
    private static String sdkVersion() {
        try {
            String version = Reflect.onClass("com.ss.union.game.sdk.common.platform.a").call("version").get();
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
        } catch (Throwable e) {
            //ignore
        }
        // Concatenating with "" turns the int code into text, so a code of 1234 gives "1234".
        return "" + BuildInfo.VERSION_CODE;
    }

    /**
     * Fixed keys are filled first and the reflected platform entries last, so a platform entry
     * with the same key overwrites the fixed value.
     */
    public static Map<String, String> commonParam() {
        Map<String, String> param = new HashMap<>();
        param.put(KEY_SDK_PLATFORM_KEY, sdkPlatform());
        param.put(KEY_SDK_PLATFORM_VERSION_KEY, sdkVersion());
        param.put(KEY_SDK_PLATFORM_APPLOG_ID, AppIdManager.apAppID());
        param.put(KEY_SDK_PLATFORM_OHAYOO_ID, AppIdManager.lgAppID());
        param.put("MMY_App_Version", DanJuanUtils.mmyAppVersionCode + "");
        // The value is "VIRTUAL" inside the detected virtual runtime and "DEVICE" otherwise.
        param.put(KEY_SDK_PLATFORM_RUNNING_ENV, DanJuanUtils.isRunningDanJuanVirtual() ? "VIRTUAL" : "DEVICE");
        param.put(KEY_SDK_ENGINE, SDKEngineUtils.engine());
        param.put(KEY_SDK_PLATFORM_SERVER_ENV, LGUris.getServerEnv());
        Long userId = UserIdStore.userId();
        // The uid key is left out entirely when no user id is stored, rather than sent empty.
        if (userId != null) {
            param.put(KEY_SDK_PLATFORM_UID, userId + "");
        }
        try {
            Map platformParam = Reflect.onClass("com.ss.union.game.sdk.common.platform.a").call("param").get();
            if (platformParam != null && platformParam.size() > 0) {
                // Keys and values are cast to String, so a non-String entry throws and is caught
                // below. Entries copied before it stay in the map.
                for (Map.Entry entry : (Set<Map.Entry>) platformParam.entrySet()) {
                    if (entry != null) {
                        param.put((String) entry.getKey(), (String) entry.getValue());
                    }
                }
            }
        } catch (Throwable e) {
            //ignore
        }
        return param;
    }
}
