/*
 * Tests VGameAd's ad service against a fake client app under PKG, using Robolectric's package and
 * activity managers. install sets the client's versionCode and whether a process for it is
 * running, and answer registers an activity for an intent. show resets AdServiceImpl's
 * lastRequestTime by reflection so every call is outside the one-second limit, then returns got,
 * which the listener fills with "error <code>" or "success <style>" strings. click presses a
 * button in a fragment screen found by class-name tag. The last two tests cover AdInitializer's
 * retries and VPackageUtils' package choice and ABI check.
 */
package com.ss.union.game.sdk.v.ad.service;

import static com.ss.union.game.sdk.SdkTestSupport.idleMain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.view.View;

import com.playgame.buyout.chapterad.AdCore;
import com.playgame.buyout.chapterad.callback.InitCallback;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.LGBehaviourCheck;
import com.ss.union.game.sdk.v.ad.VGameAd;
import com.ss.union.game.sdk.v.ad.callback.IAdListener;
import com.ss.union.game.sdk.v.ad.init.AdInitializer;
import com.ss.union.game.sdk.v.core.keepalive.VPackageUtils;
import com.ss.union.game.sdk.v.core.keepalive.fragment.TryStartVFragment;
import com.ss.union.game.sdk.v.core.updateVTips.fragment.VAppNotSupportTipsFragment;

import org.joor.Reflect;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
    private static final String PKG = "com.playgame.havefun";
    /**
     * Shared by every call in a test; show returns this same list, so indexes count across calls.
     */
    private final List<String> got = new ArrayList<>();
    private final IAdListener listener = new IAdListener() {
        @Override
        public void onError(int code, String msg) {
            got.add("error " + code);
        }

        @Override
        public void onSuccess(int adStyle) {
            got.add("success " + adStyle);
        }
    };
    private Application app;
    private ShadowPackageManager pm;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        pm = shadowOf(app.getPackageManager());
    }

    /**
     * Inits with a null callback, so only the service's own results are observed.
     */
    private void init() {
        game = SdkTestSupport.startGameAndInit(null);
    }

    /**
     * Calling this again replaces the client's versionCode and the running process list.
     */
    private void install(int version, boolean running) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionCode = version;
        pm.installPackage(info);
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = PKG;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(running ? Collections.singletonList(p) : Collections.emptyList());
    }

    /**
     * Adds a component named pkg.Main with a filter for action and category, so intent queries for
     * them resolve to it.
     */
    private void answer(String pkg, String action, String category) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, filter);
    }

    /** A request more than a second after the last one. */
    private List<String> show(int style) {
        // Zeroing the field by reflection makes the next request count as more than a second after
        // the last one.
        Reflect.on(AdServiceImpl.getInstance()).set("lastRequestTime", 0L);
        VGameAd.getAdService().showAd(style, listener);
        idleMain();
        return got;
    }

    private void click(Class<?> screen, String id) {
        Object f = game.getFragmentManager().findFragmentByTag(screen.getName());
        assertNotNull(screen.getName(), f);
        ((View) Reflect.on(f).call("findViewById", id).get()).performClick();
        idleMain();
    }

    @Test
    public void installedAndRunningClientPlaysTheAd() {
        // Installed at 12400 and running before init: style 7 plays and reports 7.
        install(12400, true);
        init();
        VGameAd.getAdService().showAd(7, listener);
        idleMain();
        assertEquals(Arrays.asList("success 7"), got);
    }

    @Test
    public void versionGatingAndMissingClient() {
        init();
        // At 12000 the listener still gets success 7, while the log shows the style passed to
        // AdCore changed from 7 to 4.
        install(12000, true);
        assertEquals(Arrays.asList("success 7"), show(7));
        assertTrue(logged("adStyle change 7 -> 4") && logged("AdCore showAd adStyle = 4"));
        // At 11000 the second entry is error 162701104.
        install(11000, true);
        assertEquals("error 162701104", show(4).get(1));
        // With the package removed, the third entry is error 162701103.
        pm.deletePackage(PKG);
        assertEquals("error 162701103", show(4).get(2));
        // Style 0 with no client adds nothing right away; the error is only reported when the
        // not-supported screen is closed.
        assertEquals(3, show(0).size());
        click(VAppNotSupportTipsFragment.class, "lg_v_app_not_support_close");
        assertEquals(Arrays.asList("success 7", "error 162701104", "error 162701103", "error 162701103"), got);
    }

    @Test
    public void notRunningClientIsStartedFromTheTryStartScreen() throws Exception {
        // Installed but not running, with a launcher activity: show(7) reports nothing until the
        // try-start screen's start button launches PKG.
        install(12400, false);
        answer(PKG, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        init();
        assertTrue(show(7).isEmpty());
        click(TryStartVFragment.class, "lg_try_start_v_start");
        assertEquals(PKG, shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
        // After the start, AdCore init succeeds, the loading dialog is no longer showing, and the
        // ad reports success 7.
        assertTrue(AdCore.isInitSuccess());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading != null && !loading.isShowing());
        assertEquals(Arrays.asList("success 7"), got);
    }

    @Test
    public void oneSecondRuleInitAndNullListener() {
        install(12400, true);
        // Before init, a request fails with 162701100.
        assertEquals(Arrays.asList("error 162701100"), show(7));
        init();
        // This call warms the service up; its success is the second entry.
        show(7);
        Reflect.on(AdServiceImpl.getInstance()).set("lastRequestTime", 0L);
        int errors = LGBehaviourCheck.behaviour().getErrorLogs().size();
        // warm now: the first request takes milliseconds, so the second comes within 1 s
        VGameAd.getAdService().showAd(7, null);
        VGameAd.getAdService().showAd(7, listener);
        VGameAd.getAdService().showAd(7, listener);
        idleMain();
        // Of the three calls, the null-listener one adds nothing to got but adds behaviour-check
        // error 2002001; the two listener calls add one 162701102 and one success, two new error
        // logs in all.
        assertEquals("2002001", LGBehaviourCheck.behaviour().getErrorLogs().get(errors).code);
        assertEquals(errors + 2, LGBehaviourCheck.behaviour().getErrorLogs().size());
        assertEquals(Arrays.asList("error 162701100", "success 7", "error 162701102", "success 7"), got);
    }

    @Test
    public void insideTheVirtualContainer() {
        // With PKG recorded as this app's installer, style 4 succeeds even though no client
        // process is running.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), PKG);
        install(12400, false);
        init();
        assertEquals(Arrays.asList("success 4"), show(4));
        // Once the client is removed, closing the not-supported screen reports 162701104, where
        // the earlier test reported 162701103.
        pm.deletePackage(PKG);
        show(0);
        click(VAppNotSupportTipsFragment.class, "lg_v_app_not_support_close");
        assertEquals(Arrays.asList("success 4", "error 162701104"), got);
    }

    @Test
    public void adInitializerRetriesOneSecondApart() {
        final List<Integer> codes = new ArrayList<>();
        InitCallback callback = new InitCallback() {
            @Override
            public void onResult(int code, String msg) {
                codes.add(code);
            }
        };
        // AdInitializer with argument 3 reports nothing in the first 2000 ms while the client is
        // missing, then 0 in the next 1000 ms once it is installed.
        new AdInitializer(3).init(app, callback);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        install(12400, false);
        assertTrue(codes.isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList(0), codes);
        pm.deletePackage(PKG);
        codes.clear();
        // With no client it reports -1 once within 3000 ms, and nothing more in the 9000 ms after
        // that.
        new AdInitializer(3).init(app, callback);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(Arrays.asList(-1), codes);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals(Arrays.asList(-1), codes);
    }

    @Test
    public void clientPackageChoiceAndAbi() throws Exception {
        // Two packages answer HOST_ACTION; initMmyPkg must pick the one the package manager lists
        // first for the same query.
        answer("com.z.one", AdCore.HOST_ACTION, Intent.CATEGORY_DEFAULT);
        answer("com.b.two", AdCore.HOST_ACTION, Intent.CATEGORY_DEFAULT);
        VPackageUtils.initMmyPkg(app);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(
                new Intent(AdCore.HOST_ACTION), PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(2, found.size());
        assertEquals(found.get(0).activityInfo.packageName, VPackageUtils.getMmyPkg());
        // is64Abi reads zip entry paths: a lib under arm64-v8a gives true, one under armeabi-v7a
        // gives false.
        assertFalse(VPackageUtils.is64Abi(zip("lib/armeabi-v7a/libx.so")));
        assertTrue(VPackageUtils.is64Abi(zip("lib/arm64-v8a/libx.so")));
    }

    /**
     * True when any captured log message contains text as a substring.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes a temporary zip holding one entry of one byte at the given path, for is64Abi to read.
     */
    private File zip(String entry) throws IOException {
        File file = File.createTempFile("abi", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(1);
        }
        return file;
    }
}
