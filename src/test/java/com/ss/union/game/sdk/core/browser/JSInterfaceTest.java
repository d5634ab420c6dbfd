/*
 * Checks the JSInterface object a BrowserView page is given. setUp inits the SDK, waits on the
 * event thread, shows BrowserView at URL, and takes the object the WebView registered under
 * BRIDGE_NAME. Each test then calls the bridge methods directly, as page script would, and checks
 * the started intents, download requests, toasts, broadcasts and whether the browser fragment is
 * still there.
 */
package com.ss.union.game.sdk.core.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSInterfaceTest {
    private static final String URL = "https://h5.example.com/activity.html";
    private Activity activity;
    private JSInterface bridge;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        // The init outcome is not checked here; pageGetsAppInfoAfterInit reads the did from AppLog
        // instead.
        activity = SdkTestSupport.startGameAndInit(new LGSdkInitCallback() {
            @Override
            public void onInitSuccess(String did, String iid, String ssid, String userUniqueId) {
            }

            @Override
            public void onInitFailed(int code, String reason) {
            }
        });
        SdkTestSupport.awaitEventThread();
        BrowserView.show(URL);
        SdkTestSupport.idleMain();
        WebView webView = (WebView) browser().getView();
        // The WebView must have loaded URL and must carry the bridge, or no test can run.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        bridge = (JSInterface) shadowOf(webView).getJavascriptInterface(BrowserView.BRIDGE_NAME);
        assertNotNull(bridge);
    }

    /**
     * The browser fragment by class-name tag; null once it has closed.
     */
    private Fragment browser() {
        return activity.getFragmentManager().findFragmentByTag(BrowserView.class.getName());
    }

    @Test
    public void pageGetsAppInfoAfterInit() throws Exception {
        // getAppInfo returns a JSON string, parsed here to read its fields.
        JSONObject info = new JSONObject(bridge.getAppInfo());
        assertEquals("Android", info.getString("os"));
        // The non-null check makes sure the device_id comparison is not passing on two nulls.
        assertNotNull(AppLog.getDid());
        assertEquals(AppLog.getDid(), info.getString("device_id"));
        assertEquals(1460, info.getInt("sdk_version"));
        assertEquals("DEVICE", info.getString("account_type"));
    }

    @Test
    public void launchAppStartsInstalledAppElseToasts() {
        // Registers an installed package with a MAIN/LAUNCHER activity so the package manager can
        // build a launch intent for it.
        String pkg = "com.example.other";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        // An installed app is started through the activity, and no toast is shown.
        bridge.launchApp(pkg);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(main, started.getComponent());
        assertNull(ShadowToast.getTextOfLatestToast());

        // An unknown package starts nothing and shows a fixed toast text instead.
        bridge.launchApp("com.example.missing");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("请下载app后继续前往", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAppNeedsUrlNameAndPackage() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        // Without pkg_name, no download is queued.
        bridge.downloadApp("{\"download_url\":\"https://dl.example.com/a.apk\",\"app_name\":\"A\"}");
        assertEquals(0, downloads.getRequestCount());

        // With all three fields, one request is queued using download_url as its URI and app_name
        // as its title.
        bridge.downloadApp("{\"download_url\":\"https://dl.example.com/a.apk\",\"app_name\":\"A\","
                + "\"pkg_name\":\"com.example.a\"}");
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse("https://dl.example.com/a.apk"), shadowOf(request).getUri());
        assertEquals("A", shadowOf(request).getTitle());
    }

    @Test
    public void startDeeplinkOpensOnlyAppLinks() {
        // Neither an http URL nor a link whose scheme only appears later in the string is opened;
        // the scheme has to lead.
        bridge.startDeeplink("https://www.example.com/x");
        bridge.startDeeplink("myapp://snssdk174592://x");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Both are opened with ACTION_VIEW; the shadow hands back the latest started activity
        // first, so vgame comes out before snssdk.
        bridge.startDeeplink("snssdk174592://detail?id=1");
        bridge.startDeeplink("vgame://game/2");
        Intent vgame = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vgame.getAction());
        assertEquals(Uri.parse("vgame://game/2"), vgame.getData());
        assertEquals(Uri.parse("snssdk174592://detail?id=1"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void startDeeplinkInnerHandsToGameAndCloses() {
        // The to_cp value goes out as one broadcast limited to the game's package, in the data
        // extra, and the browser stays open.
        bridge.startDeeplinkInner("{\"to_cp\":\"reward:7\"}");
        SdkTestSupport.idleMain();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(activity.getPackageName(), sent.get(0).getPackage());
        assertEquals("reward:7", sent.get(0).getStringExtra("data"));
        assertTrue(browser().isAdded());

        // is_close removes the browser fragment and sends no further broadcast.
        bridge.startDeeplinkInner("{\"is_close\":true}");
        SdkTestSupport.idleMain();
        assertNull(browser());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
