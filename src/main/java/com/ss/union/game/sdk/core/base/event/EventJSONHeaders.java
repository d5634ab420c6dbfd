/*
 * Builds one JSON object of request headers that describes the app, the device and the user for
 * event reporting. init fills it in stages: package and OS fields first (stopping if they fail),
 * then device fields, but only once VGameCore reports the SDK as initialized. After that it adds
 * SDK and app fields, and it marks success only when bd_did, install_id and device_brand are all
 * non-empty. Identifiers that arrive later, such as did, iid, oaid and user data, go into the same
 * object through the update methods. getJSONObject hands out that live object, so anything holding
 * it sees later updates.
 */
package com.ss.union.game.sdk.core.base.event;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ss.union.game.sdk.common.util.AppUtils;
import com.ss.union.game.sdk.common.util.DeviceUtils;
import com.ss.union.game.sdk.common.util.DigestUtils;
import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.common.util.NetworkUtils;
import com.ss.union.game.sdk.common.util.RomUtils;
import com.ss.union.game.sdk.common.util.SPUtils;
import com.ss.union.game.sdk.common.util.StringUtils;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.BuildInfo;
import com.ss.union.game.sdk.core.VGameCore;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventJSONHeaders {

    private static final String KEY_TIMEZONE = "timezone";
    private static final String KEY_ACCESS = "access";
    private static final String KEY_OS = "os";
    private static final String KEY_OS_VERSION = "os_version";
    private static final String KEY_OS_API = "os_api";
    private static final String KEY_ROM = "rom";
    private static final String KEY_DEVICE_MODEL = "device_model";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_BUILD_SERIAL = "build_serial";
    private static final String KEY_DISPLAY_DENSITY = "display_density";
    private static final String KEY_DENSITY_DPI = "density_dpi";
    private static final String KEY_MC = "mc";
    private static final String KEY_CARRIER = "carrier";
    private static final String KEY_SIG_HASH = "sig_hash";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_IS_ADULT = "is_adult";
    private static final String KEY_ACCOUNT_TYPE = "account_type";
    private static final String KEY_DEVICE_BRAND = "device_brand";
    private static final String KEY_UDID = "udid";
    private static final String KEY_OPENUDID = "openudid";
    private static final String KEY_CLIENTUDID = "clientudid";
    private static final String KEY_INSTALL_ID = "install_id";
    private static final String KEY_BD_DID = "bd_did";
    private static final String KEY_OAID = "oaid";
    @Deprecated
    private static final String KEY_AID = "aid";
    private static final String KEY_LOCAL_APP_ID = "local_app_id";
    private static final String KEY_SDK_VERSION = "sdk_version";
    private static final String KEY_SDK_VERSION_NAME = "sdk_version_name";
    private static final String KEY_SDK_TYPE = "sdk_type";
    private static final String KEY_AD_SDK_VERSION = "ad_sdk_version";
    private static final String KEY_DY_VERSION = "dy_version";
    private static final String KEY_TT_VERSION = "tt_version";
    private static final String KEY_APPLOG_VERSION = "applog_version";


    private static final String KEY_ONLINE_APPID = "online_appid";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_VERSION_CODE = "version_code";

    /**
     * Created eagerly, so every caller shares one headers object from class load onward.
     */
    private static EventJSONHeaders instance = new EventJSONHeaders();
    private volatile JSONObject headers = new JSONObject();
    /**
     * Written only by init; the update methods never change it, even when they supply the missing
     * ids.
     */
    private volatile boolean initSuccess = false;

    public static EventJSONHeaders getInstance() {
        return instance;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }


    /**
     * bd_did and install_id are written only by updateDid, updateIid or update, and device_brand
     * only by fillDeviceInfo or update. So init returns true only if those ids were set beforehand
     * and the SDK was already initialized (or the keys came through update). It can be called
     * again later, and each call rewrites the same keys in place.
     */
    public boolean init() {
        Context context = GlobalApplicationUtils.getContext();
        if (!fillPackageInfo(headers, context)) {
            EventLogger.logError("header初始化，请求必要的版本号信息失败", null);
            return false;
        }
        if (VGameCore.isSdkInitSuccess()) {
            fillDeviceInfo();
        }

        fillAppInfo();
        reserveHook();
        initSuccess = hasRequiredIds();
        if (!initSuccess) {
            EventLogger.logError("header初始化，请求必要参数did｜iid失败", null);
        }else{
            EventLogger.log("header初始化成功");
        }



        return initSuccess;
    }

    /**
     * optString returns "" for a missing key, so absent and empty values both fail this check.
     */
    private boolean hasRequiredIds() {
     return !TextUtils.isEmpty(headers.optString(KEY_BD_DID))
                && !TextUtils.isEmpty(headers.optString(KEY_INSTALL_ID))
                && !TextUtils.isEmpty(headers.optString(KEY_DEVICE_BRAND));
    }

    private int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Maps densityDpi to the platform bucket names by lower bounds: 160 gives mdpi, 420 falls in
     * [320, 480) and gives xhdpi, and anything from 640 up gives xxxhdpi.
     */
    private String getDisplayDensityName(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi < 160) {
            return "ldpi";
        } else if (densityDpi < 240) {
            return "mdpi";
        } else if (densityDpi < 320) {
            return "hdpi";
        } else if (densityDpi < 480) {
            return "xhdpi";
        } else if (densityDpi < 640) {
            return "xxhdpi";
        } else {
            return "xxxhdpi";
        }
    }

    /**
     * The three groups are wrapped separately so that a failure in one does not stop the others.
     * Within a group, the first exception skips that group's remaining keys and is dropped
     * silently. Values that come back null or empty are left out rather than written as blanks.
     */
    private void fillDeviceInfo() {
        Context context = GlobalApplicationUtils.getContext();

        try {
            headers.put(KEY_OS_API, Build.VERSION.SDK_INT);
            headers.put(KEY_DEVICE_MODEL, Build.MODEL);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            headers.put(KEY_DISPLAY_DENSITY, getDisplayDensityName(context));
            headers.put(KEY_DENSITY_DPI, displayMetrics.densityDpi);
            // Height comes first: a 1080 by 2340 portrait screen is written as "2340x1080".
            headers.put(KEY_RESOLUTION, displayMetrics.heightPixels + "x" + displayMetrics.widthPixels);

            // The brand is stored lowercased here and again unchanged under "brand" further down.
            headers.put(KEY_DEVICE_BRAND, Build.BRAND.toLowerCase());
            headers.put(KEY_BUILD_SERIAL, Build.SERIAL);
        } catch (Exception e) {
        }

        try {
            String language = context.getResources()
                    .getConfiguration().locale.getLanguage();
            if (!StringUtils.isEmpty(language)) {
                headers.put(KEY_LANGUAGE, language);
            }
            String macAddress = NetworkUtils.getMacAddress();
            // Falls back to the last stored address when none can be read now, and stores the new
            // one when it has changed.
            macAddress = HeaderStatsStore.resolveCachedValue(macAddress, HeaderStatsStore.KEY_MAC_ADDR);
            if (!StringUtils.isEmpty(macAddress)) {
                headers.put(KEY_MC, macAddress);
            }
            // Integer division truncates toward zero, so +5:30 gives 5 and -3:30 gives -3, and the
            // result is then clamped to -12..12. getRawOffset excludes daylight saving.
            int timezoneHours = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
            if (timezoneHours < -12) {
                timezoneHours = -12;
            }
            if (timezoneHours > 12) {
                timezoneHours = 12;
            }
            headers.put(KEY_TIMEZONE, timezoneHours);
            String networkType = NetworkUtils.getNetworkAccessType();

            if (networkType != null) {
                headers.put(KEY_ACCESS, networkType);
            }
        } catch (Exception e) {

        }


        // The IMEI and carrier reads each have their own try block, since either can throw (for
        // example without phone-state permission) without affecting the other.
        String imei = null;
        String networkOperator = null;
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            assert tm != null;
            imei = tm.getDeviceId();
        } catch (Exception e) {
            EventLogger.log("failed to get imei: " + e.getMessage());
        }

        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            assert tm != null;
            networkOperator = tm.getNetworkOperatorName();
        } catch (Exception e) {
            EventLogger.logError("failed to getNetworkOperatorName: ", e);
        }

        StringBuilder romVersion = new StringBuilder();
        try {
            // The prefix is added only when RomUtils reports that ROM family; the rest of the
            // value is Build.VERSION.INCREMENTAL.
            if (RomUtils.isXiaomi()) {
                romVersion.append("MIUI-");
            }
            romVersion.append(Build.VERSION.INCREMENTAL);
        } catch (Throwable e) {
        }

        // Both ids come from UdidProvider and are written below only when non-empty.
        String openUdid = UdidProvider.getOpenUdid(context);
        String clientUdid = UdidProvider.getClientUdid(context);


        try {
            if (!StringUtils.isEmpty(imei)) {
                headers.put(KEY_UDID, imei);
            }

            if (!StringUtils.isEmpty(networkOperator)) {
                headers.put(KEY_CARRIER, networkOperator);
            }

            if (!StringUtils.isEmpty(clientUdid)) {
                headers.put(KEY_CLIENTUDID, clientUdid);
            }

            if (!StringUtils.isEmpty(openUdid)) {
                headers.put(KEY_OPENUDID, openUdid);
            }

            if (!StringUtils.isEmpty(Build.BRAND)) {
                headers.put("brand", Build.BRAND);
            }

            if (romVersion.length() > 0) {
                headers.put(KEY_ROM, romVersion.toString());
            }
        } catch (JSONException e) {
            EventLogger.logError("prepareUDID exception: ", e);
        }
    }

    /**
     * Hashes only the first signing certificate as lowercase MD5 hex. Any missing piece makes it
     * return without setting sig_hash.
     */
    private void fillSignatureHash(Context context) {
        try {
            final PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return;
            }
            if (packageInfo.signatures == null || packageInfo.signatures.length < 1) {
                return;
            }

            final Signature signature = packageInfo.signatures[0];
            if (signature == null) {
                return;
            }

            String sigHash = DigestUtils.md5Hex(signature.toByteArray());
            if (sigHash != null) {
                headers.put(KEY_SIG_HASH, sigHash);
            }
        } catch (Exception e) {
            EventLogger.logError("failed to get package signature: ", e);
        }
    }

    /**
     * Writes the SDK identity and component version fields, then the signing hash. A JSONException
     * stops the remaining puts in the first block but not the hash step.
     */
    private void fillAppInfo() {
        Context context = GlobalApplicationUtils.getContext();
        try {
            headers.put(KEY_LOCAL_APP_ID, AppIdManager.lgAppID());
            headers.put(KEY_SDK_TYPE, "lg_sdk");
            headers.put(KEY_CHANNEL, ConfigManager.AppConfig.appChannel());
            headers.put(KEY_SDK_VERSION, BuildInfo.VERSION_CODE);
            headers.put(KEY_SDK_VERSION_NAME, BuildInfo.VERSION_NAME);

            headers.put(KEY_AD_SDK_VERSION, BuildInfo.AD_SDK_VERSION);
            headers.put(KEY_DY_VERSION, BuildInfo.DOUYIN_LOGIN_SDK_VERSION);
            headers.put(KEY_APPLOG_VERSION, BuildInfo.APPLOG_VERSION);

        } catch (JSONException e) {
            EventLogger.log("initAppInfo fail:", e);
        }


        // Debuggable builds never get a sig_hash.
        if (!AppUtils.isDebug(context)) {
            fillSignatureHash(context);
        }
    }


    /**
     * Writes package, OS and app version fields into the given object and returns true only if all
     * of them succeed. An exception, such as the package not being found, returns false but leaves
     * the keys written before it in place.
     */
    private boolean fillPackageInfo(JSONObject headers, Context context) {
        try {
            String packageName = context.getPackageName();
            headers.put(KEY_PACKAGE, packageName);
            headers.put(KEY_OS, "Android");
            headers.put(KEY_OS_VERSION, Build.VERSION.RELEASE);

            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            headers.put(KEY_APP_VERSION, info.versionName);
            headers.put(KEY_VERSION_CODE, info.versionCode);

            headers.put(KEY_DISPLAY_NAME, DeviceUtils.getAppName());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }



    /**
     * Writes any string key and overwrites an existing value; it can also set the keys that init
     * checks, such as bd_did.
     */
    public void update(String key, String value) {
        try {
            headers.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * is_adult is stored as 1 or 0. updateDeviceAdultInfo writes the same key, so whichever method
     * runs last wins.
     */
    public void updateUserInfo(String openId, String accountType, boolean isAdult) {
        try {
            headers.put(KEY_OPEN_ID, openId);
            headers.put(KEY_ACCOUNT_TYPE, accountType);
            headers.put(KEY_IS_ADULT, isAdult ? 1 : 0);
        } catch (Exception ignored) {

        }
    }

    public void updateDeviceAdultInfo(boolean isAdult) {
        try {
            headers.put(KEY_IS_ADULT, isAdult ? 1 : 0);
        } catch (Exception ignored) {

        }
    }

    public void updateOaid(String oaid) {
        try {
            headers.put(KEY_OAID, oaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Together with updateIid, this must run before init for init to report success.
     */
    public void updateDid(String did) {
        try {
            headers.put(KEY_BD_DID, did);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateIid(String iid) {
        try {
            headers.put(KEY_INSTALL_ID, iid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateOnlineAppId(String onlineAppId) {
        try {
            headers.put(KEY_ONLINE_APPID, onlineAppId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared object itself, so callers see later updates, and any change they make
     * lands in the headers.
     */
    public JSONObject getJSONObject() {
        return headers;
    }

    /**
     * Prefers the value already in the headers and asks UdidProvider otherwise; the provider's
     * value is not written back.
     */
    public String getOpenUDID(Context context) {
        String openUdid = headers.optString(KEY_OPENUDID);
        if (!TextUtils.isEmpty(openUdid)) {
            return openUdid;
        }
        return UdidProvider.getOpenUdid(context);
    }

    private void reserveHook() {
    }

    /**
     * Keeps last-seen values through SPUtils under its own store name, so a value read once can
     * stand in when a later read comes back empty.
     */
    private static class HeaderStatsStore {
        private static final String SP_NAME = "lg_event_header_stats";
        private static final String KEY_MAC_ADDR = "mac_addr";

        private static void putStat(String key, String value) {
            SPUtils.getInstance(SP_NAME).put(key, value);
        }

        private static String getStat(String key) {
            return SPUtils.getInstance(SP_NAME).getString(key, "");
        }

        // Falls back to the cached value when the live one is empty, and refreshes the cache when it changed.
        private static String resolveCachedValue(String liveValue, String cacheKey) {
            // A null or empty live value with an empty cache returns "", never null; a live value
            // equal to the cached one is returned without a write.
            String cachedValue = getStat(cacheKey);
            if (TextUtils.isEmpty(liveValue) && !TextUtils.isEmpty(cachedValue)) {
                return cachedValue;
            } else if (!TextUtils.isEmpty(liveValue) && !TextUtils.equals(liveValue, cachedValue)) {
                putStat(cacheKey, liveValue);
            }
            return liveValue == null ? "" : liveValue;
        }
    }
}
