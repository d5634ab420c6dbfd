/*
 * Detects optional SDK modules by whether their entry class can be loaded, and reads each module's
 * version from a JSON asset file. Each result is cached in a static field on first use, so
 * reflection and asset reads happen at most once per value. A missing or unreadable version is -1;
 * only the core version falls back to the build version code.
 */
package com.ss.union.game.sdk.core.base.utils;

import com.ss.union.game.sdk.common.util.AssetsUtils;
import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.core.BuildInfo;
import org.joor.Reflect;

import org.json.JSONObject;

public class ModuleUtils {
    private static Boolean hasAccount;
    private static Integer accountVersion;
    private static Boolean hasBuyout;
    private static Integer buyoutVersion;
    private static Boolean hasAd;
    private static Integer adVersion;
    private static Boolean hasPay;
    private static Integer payVersion;
    private static Integer coreVersion;

    /**
     * A -1 result is replaced by BuildInfo.VERSION_CODE and stored, so the fallback is also cached
     * and the asset is not read again.
     */
    public static int coreModuleVersion() {
        if (coreVersion == null) {
            coreVersion = readModuleVersion("v_sdk_core.txt");
        }
        if (coreVersion == -1) {
            coreVersion = BuildInfo.VERSION_CODE;
        }
        return coreVersion;
    }

    /**
     * Calling fields() forces the class to load; any Throwable, including a missing class, caches
     * false.
     */
    public static boolean hasAccountModule() {
        if (hasAccount == null) {
            try {
                Reflect.onClass("com.ss.union.game.sdk.LGAccountManager").fields();
                hasAccount = true;
            } catch (Throwable e) {
                hasAccount = false;
            }
        }
        return hasAccount;
    }

    /**
     * A -1 result is cached like any other value, so a missing asset is not retried.
     */
    public static int accountModuleVersion() {
        if (accountVersion == null) {
            accountVersion = readModuleVersion("v_sdk_account.txt");
        }
        return accountVersion;
    }

    public static boolean hasAdModule() {
        if (hasAd == null) {
            try {
                Reflect.onClass("com.ss.union.game.sdk.v.ad.VGameAd").fields();
                hasAd = true;
            } catch (Throwable e) {
                hasAd = false;
            }
        }
        return hasAd;
    }

    public static int adModuleVersion() {
        if (adVersion == null) {
            adVersion = readModuleVersion("v_sdk_ad.txt");
        }
        return adVersion;
    }

    public static boolean hasBuyoutModule() {
        if (hasBuyout == null) {
            try {
                Reflect.onClass("com.ss.union.game.sdk.v.buyout.VGameBuyout").fields();
                hasBuyout = true;
            } catch (Throwable e) {
                hasBuyout = false;
            }
        }
        return hasBuyout;
    }

    public static int buyoutModuleVersion() {
        if (buyoutVersion == null) {
            buyoutVersion = readModuleVersion("v_sdk_buyout.txt");
        }
        return buyoutVersion;
    }

    public static boolean hasPayModule() {
        if (hasPay == null) {
            try {
                Reflect.onClass("com.ss.union.game.sdk.v.pay.VGamePay").fields();
                hasPay = true;
            } catch (Throwable e) {
                hasPay = false;
            }
        }
        return hasPay;
    }

    public static int payModuleVersion() {
        if (payVersion == null) {
            payVersion = readModuleVersion("v_sdk_pay.txt");
        }
        return payVersion;
    }

    /**
     * Reads the asset as text, parses it as a JSON object and turns its "v_sdk_version" value into
     * an int. For example {"v_sdk_version":"105"} gives 105. A missing key yields "" and a
     * NumberFormatException, and this, a missing file or bad JSON all return -1.
     */
    private static int readModuleVersion(String name) {
        try {
            String content = AssetsUtils.readFromAssets(GlobalApplicationUtils.getContext(), name);
            return Integer.parseInt(new JSONObject(content).optString("v_sdk_version", ""));
        } catch (Throwable e) {
            return -1;
        }
    }
}
