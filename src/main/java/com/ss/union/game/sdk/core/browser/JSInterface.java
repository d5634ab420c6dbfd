/*
 * Exposes JavaScript-callable methods to the page in a BrowserView and passes activity results on
 * to registered handlers. The constructor builds one JSON snapshot of device, app, account and SDK
 * details, and getAppInfo serializes its current contents on each call; an OAID listener may add
 * an "oaid" key later. Page actions like closing, launching apps, downloads and deep links use the
 * view's context. startDeeplinkInner moves to the main thread, parses the message, forwards it to
 * the game and may close the page. onActivityResult passes results to every handler copied in at
 * construction.
 */
package com.ss.union.game.sdk.core.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ss.union.game.sdk.common.util.AppUtils;
import com.ss.union.game.sdk.common.util.DownloadUtils;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.RomUtils;
import com.ss.union.game.sdk.common.util.ToastUtils;
import com.ss.union.game.sdk.common.util.logger.LogUtils;
import com.ss.union.game.sdk.core.BuildInfo;
import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.applog.AppLogOaidListener;
import com.ss.union.game.sdk.core.base.account.LGAccountDataUtil;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.event.EventJSONHeaders;
import com.ss.union.game.sdk.core.base.utils.DanJuanUtils;
import com.ss.union.game.sdk.core.valueAdded.ValueAddedMessenger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JSInterface {
    /**
     * The view that hosts the page, used for its context, close and startActivityForResult; every
     * method except closePage dereferences it without a null check.
     */
    private BrowserView mJSView;
    /**
     * Filled in the constructor and changed again only by the OAID callback, so getAppInfo always
     * returns whatever fields were set by then.
     */
    private JSONObject appInfoObject = new JSONObject();

    /**
     * A separate list: the constructor copies the caller's handlers in, so later changes to the
     * caller's list are not seen here.
     */
    private List<ActivityResultHandler> mJSHandlers = new ArrayList<>();

    public JSInterface(BrowserView jsView, List<ActivityResultHandler> jsHandlers) {
        mJSView = jsView;
        // With no context, construction stops here, leaving the handler list empty and
        // appInfoObject empty, so getAppInfo returns "{}".
        if (mJSView.getContext() == null) {
            LogUtils.log("初始化JSInterface失败，context=null");
            return;
        }
        mJSHandlers.addAll(jsHandlers);
        Context context = mJSView.getContext();
        // An exception from any put or getPackageInfo skips every field after it, while fields
        // already put stay in the snapshot.
        try {
            String deviceId = AppLogManager.getInstance().getDid();
            appInfoObject.put("os", "Android");
            appInfoObject.put("device_brand", Build.BRAND.toLowerCase());
            appInfoObject.put("device_model", Build.MODEL);
            // Empty string instead of null keeps the key present even before a device id is known.
            appInfoObject.put("device_id", TextUtils.isEmpty(deviceId) ? "" : deviceId);
            appInfoObject.put("openudid", EventJSONHeaders.getInstance().getOpenUDID(context));
            try {
                String osVersion = Build.VERSION.RELEASE;
                // Long release strings are cut to 10 characters; for example "12.1.0-beta-x" (13
                // characters) becomes "12.1.0-bet".
                if (osVersion != null && osVersion.length() > 10) {
                    osVersion = osVersion.substring(0, 10);
                }
                appInfoObject.put("os_version", osVersion);
            } catch (Exception e) {
                //ignore
            }

            StringBuilder rom = new StringBuilder();
            // Caught separately so a failure building the rom string does not stop the remaining
            // fields.
            try {
                if (RomUtils.isXiaomi()) {
                    // For example, an incremental of "V12.5.1" gives "MIUI-V12.5.1" when RomUtils
                    // matches, or "V12.5.1" otherwise.
                    rom.append("MIUI-");
                }
                rom.append(Build.VERSION.INCREMENTAL);
                appInfoObject.put("rom", rom.toString());
            } catch (Throwable throwable) {
            }

            // Reads this app's own package; a labelRes of 0 means the label is not a resource, so
            // display_name is left out.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pkgInfo.applicationInfo != null) {
                int labelRes = pkgInfo.applicationInfo.labelRes;
                if (labelRes > 0) {
                    appInfoObject.put("display_name", context.getString(labelRes));
                }
                appInfoObject.put("version_code", pkgInfo.versionCode);
            }
            // Each helper catches the lookup failure for a missing package, so these keys are
            // still written, with "" or -1.
            appInfoObject.put("u_version_name", getYouxiaobangVersionName(context));
            appInfoObject.put("u_version_code", getYouxiaobangVersionCode(context));
            appInfoObject.put("momoyu_version_name", getMomoYuVersionName(context));
            appInfoObject.put("momoyu_version_code", getMomoYuVersionCode(context));
            boolean isVirtual = DanJuanUtils.isRunningDanJuanVirtual();
            // Stored as the integer 1 or 0 rather than a JSON boolean.
            appInfoObject.put("is_running_virtual", isVirtual ? 1 : 0);
            String openId = LGAccountDataUtil.getCurrentUserOpenId();
            String token = LGAccountDataUtil.getLoginToken();
            appInfoObject.put("sdk_type", "lg_sdk");
            appInfoObject.put("sdk_version", BuildInfo.VERSION_CODE);
            appInfoObject.put("account_type", ConfigManager.LoginConfig.isNoUserLogin() ? "DEVICE" : "ACCOUNT");
            appInfoObject.put("open_id", TextUtils.isEmpty(openId) ? "" : openId);
            // Open id and token are read once here, so a later login or logout does not show in
            // getAppInfo.
            appInfoObject.put("token", TextUtils.isEmpty(token) ? "" : token);
            // The oaid key is added only when this callback fires, so pages that call getAppInfo
            // before then get no oaid.
            AppLogManager.getInstance().registerOaidListener(new AppLogOaidListener() {
                @Override
                public void onOaidLoaded(String oaid) {
                    try {
                        appInfoObject.put("oaid", oaid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    private String getYouxiaobangVersionName(Context context) {
        try {
            // Returns the installed package's versionName; the catch turns a missing package into
            // "".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(AppConstants.YOUXIAOBANG_PACKAGE, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private int getYouxiaobangVersionCode(Context context) {
        try {
            // Same lookup as above but returns versionCode, or -1 when the package cannot be
            // found.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(AppConstants.YOUXIAOBANG_PACKAGE, 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private String getMomoYuVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(AppConstants.MOMOYU_PACKAGE, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private int getMomoYuVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(AppConstants.MOMOYU_PACKAGE, 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取app信息，例如：
     * 字段名	字段类型	说明
     * os	String	"Android"
     * os_version	String	Android 版本号
     * device_id	String	设备 id
     * openudid	String	openudid
     */
    @JavascriptInterface
    public String getAppInfo() {
        // appInfoObject is set at declaration and never reassigned, so this returns the JSON text
        // and never "".
        return appInfoObject == null ? "" : appInfoObject.toString();
    }

    /**
     * 关闭活动页面
     */
    @JavascriptInterface
    public void closePage() {
        if (mJSView != null) {
            mJSView.close();
        }
    }

    /**
     * 隐藏返回按钮（空实现）
     */
    @JavascriptInterface
    public void hideBackBtn() {
    }

    /**
     * 强制显示返回按钮（空实现）
     */
    @JavascriptInterface
    public void showBackBtn() {
    }

    /**
     * 是否安装应用
     */
    @JavascriptInterface
    public boolean isAppInstalled(String pkgName) {
        // Also used by launchApp to decide between launching and showing the toast.
        return AppUtils.isInstalledApp(pkgName);
    }

    /**
     * 下载 App，参数为包含 download_url、app_name、pkg_name 的 JSON。
     */
    @JavascriptInterface
    public void downloadApp(String jsonStr) {
        // All three JSON fields must be non-empty; if parsing fails they stay null and the method
        // returns without downloading.
        if (mJSView.getContext() == null || TextUtils.isEmpty(jsonStr)) {
            return;
        }
        String downloadUrl = null;
        String appName = null;
        String pkgName = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            downloadUrl = json.optString("download_url");
            appName = json.optString("app_name");
            pkgName = json.optString("pkg_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(appName) || TextUtils.isEmpty(pkgName)) {
            return;
        }
        DownloadUtils.downloadUrlLink(downloadUrl, appName, true);
    }

    /**
     * 打开 App
     */
    @JavascriptInterface
    public void launchApp(String appPkg) {
        Context context = mJSView.getContext();
        if (context == null) {
            return;
        }
        // Falls through to the toast both when the package is missing and when it has no launch
        // intent.
        if (isAppInstalled(appPkg)) {
            Intent launchIntent = AppUtils.getLaunchIntentForPackage(context, appPkg);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
                return;
            }
        }
        ToastUtils.getInstance().toast("请下载app后继续前往");
    }

    /**
     * 打开 DeepLink APP, 无返回
     */
    @JavascriptInterface
    public void startDeeplink(String deepLinkUrl) {
        Context context = mJSView.getContext();
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(deepLinkUrl)) {
            // Only URLs starting with one of the two AppConstants prefixes are opened
            // (case-sensitive); others are ignored, and a failed start is caught.
            if (deepLinkUrl.startsWith(AppConstants.SNSSDK_DEEPLINK_PREFIX)
                    || deepLinkUrl.startsWith(AppConstants.VGAME_DEEPLINK_PREFIX)) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 打开 DeepLink APP, 有返回
     */
    @JavascriptInterface
    public void startDeeplinkForResult(String deepLinkUrl) {
        // Unlike startDeeplink, no prefix or empty check is made; any exception from parsing or
        // starting is caught and printed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLinkUrl));
            mJSView.startActivityForResult(intent, AppConstants.DEEPLINK_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every handler gets every result, whatever the requestCode, so each must filter by
        // request code itself.
        for (ActivityResultHandler handler : mJSHandlers) {
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 在主线程处理 H5 发来的消息
     */
    @JavascriptInterface
    public void startDeeplinkInner(String data) {
        if (!TextUtils.isEmpty(data)) {
            // JavascriptInterface methods run off the main thread, so parsing, dispatch and
            // closing are posted to the main thread.
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    startDeeplinkInnerMainThread(data);
                }
            });
        }
    }

    private void startDeeplinkInnerMainThread(String data) {
        try {
            LogUtils.log("receive h5 message: " + data);
            JSONObject json = new JSONObject(data);
            // Steps run in the order to_sdk, to_cp, then close, so for
            // {"to_cp":"x","is_close":true} the game gets "x" before the page closes.
            boolean isClose = json.optBoolean("is_close", false);
            String toSdk = json.optString("to_sdk", "");
            String toCp = json.optString("to_cp", "");
            if (!TextUtils.isEmpty(toSdk)) {
                startDeeplinkToSDK(toSdk);
            }
            if (!TextUtils.isEmpty(toCp)) {
                startDeeplinkToCP(toCp);
            }
            if (isClose) {
                closePage();
            }
        } catch (Throwable ignore) {
        }

    }

    /**
     * Forwards the raw to_cp string unchanged to the game through ValueAddedMessenger.
     */
    private void startDeeplinkToCP(String data) {
        //透传给游戏
        ValueAddedMessenger.getInstance().sendToGame(data);
    }

    /**
     * Has no body, so a to_sdk value currently has no effect.
     */
    private void startDeeplinkToSDK(String data) {
    }

    /**
     * 常量类
     */
    public static class AppConstants {
        public static final String YOUXIAOBANG_PACKAGE = "com.bd.ad.game.union";

        // startDeeplinkForResult 的 request code
        public static final int DEEPLINK_REQUEST_CODE = 10232;

        /**
         * Matched with startsWith in startDeeplink; startDeeplinkForResult does not check either
         * prefix.
         */
        public static final String SNSSDK_DEEPLINK_PREFIX = "snssdk174592://";

        // momoyu
        public static final String MOMOYU_PACKAGE = "com.playgame.havefun";

        public static final String VGAME_DEEPLINK_PREFIX = "vgame://";
    }
}
