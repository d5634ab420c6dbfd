/*
 * Runs SdkInitManager.init end to end on Robolectric and checks a success carrying the AppLog ids,
 * each rejection's callback code together with the behaviour-check error it logs, calls made off
 * the main thread, and the marker the auto-init provider leaves. Rejections come from a null
 * context, a repeated or overlapping call, a null active network, or an Application whose
 * resources hide or change one string setting. Result counts the callbacks and records whether
 * onInitFailed ran on the main looper.
 */
package com.ss.union.game.sdk.core.base.init.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.game.sdk.core.VGameCore;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.LGBehaviourCheck;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCLog;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
    }

    @Test
    public void gameInitReachesSuccessWithAppLogIds() {
        // A callback registered with addInitCallback before init is also told of success, with the
        // same did.
        Result added = new Result();
        SdkInitManager.addInitCallback(added);
        Result result = new Result();

        SdkTestSupport.startGameAndInit(result);

        // Success is reported exactly once, and the ids passed in equal what AppLog reports
        // afterwards.
        assertEquals(1, result.calls);
        assertFalse(result.did.isEmpty());
        assertFalse(result.iid.isEmpty());
        assertEquals(AppLog.getDid(), result.did);
        assertEquals(AppLog.getIid(), result.iid);
        assertEquals(AppLog.getSsid(), result.ssid);
        assertEquals(AppLog.getUserUniqueID(), result.userId);
        assertEquals(1, added.calls);
        assertEquals(result.did, added.did);
        assertTrue(VGameCore.isSdkInitSuccess());
    }

    @Test
    public void nullContextRunningAndRepeatedCallsAreRejected() {
        Activity activity = startGame();
        // A null context is rejected with -4 and behaviour-check error 2001008.
        expectRejected(null, -4, "2001008");

        // The flow's end is posted to the main thread: a second call before it runs finds init running.
        Result first = new Result();
        SdkInitManager.init(activity, first);
        expectRejected(activity, -2, "1001002");
        SdkTestSupport.idleMain();
        // expectRejected has already idled the main looper, which ran first's posted end; first
        // was answered once, with a did.
        assertEquals(1, first.calls);
        assertFalse(first.did.isEmpty());

        // After a success, any further call is rejected with -3 and 1001001, and the SDK stays
        // initialised.
        expectRejected(activity, -3, "1001001");
        assertTrue(VGameCore.isSdkInitSuccess());
    }

    @Test
    public void noNetworkAndBadSettingsAreRejected() throws Exception {
        Activity activity = startGame();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network gives -1 and 3001001; the original NetworkInfo is put back so the
        // later cases fail only on their setting.
        shadowOf(cm).setActiveNetworkInfo(null);
        expectRejected(activity, -1, "3001001");
        shadowOf(cm).setActiveNetworkInfo(network);

        // Each row gives the string resource name, its value (null means the resource is absent)
        // and the error code expected; every row expects -4.
        String[][] cases = {
                {"lg_app_id", null, "2001001"},
                {"lg_app_id", "12ab", "2001005"},
                {"lg_app_name", null, "2001002"},
                {"lg_app_channel", null, "2001003"},
        };
        for (String[] c : cases) {
            SdkTestSupport.freshProcess();
            // Neither a provider nor an Activity is set up for these cases; the wrapping
            // Application itself is passed as the init context.
            expectRejected(gameWithSetting(c[0], c[1]), -4, c[2]);
        }
        // No run in this test reaches success.
        assertFalse(VGameCore.isSdkInitSuccess());
    }

    @Test
    public void callOffTheMainThreadIsPostedToIt() throws Exception {
        Activity activity = startGame();
        // The thread has already returned from init, yet the callback only runs once the main
        // looper is idled, so the call was posted there.
        Result result = initFromThread(activity);
        assertEquals(0, result.calls);
        SdkTestSupport.idleMain();
        assertEquals(1, result.calls);
        assertEquals(AppLog.getDid(), result.did);

        // A rejection is answered without waiting on the main thread; from another thread it too goes there first.
        result = initFromThread(activity);
        assertEquals(0, result.calls);
        SdkTestSupport.idleMain();
        // -3 because the first init already succeeded; onMain shows the failure was delivered on
        // the main looper.
        assertEquals(-3, result.code);
        assertTrue(result.onMain);
    }

    @Test
    public void autoInitLeavesItsMarkerUntilTheGameCallsInit() {
        Robolectric.setupContentProvider(SdkInitProvider.class);
        // Setting up the provider alone logs 1001004 and does not complete init.
        assertNotNull(BCLog.find(BCError.Init.behavior("1001004")));
        assertFalse(VGameCore.isSdkInitSuccess());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInitManager.init(activity, new Result());

        // The game's own init call removes that marker.
        assertNull(BCLog.find(BCError.Init.behavior("1001004")));
    }

    /** Android creates the auto-init provider, then the game's Activity comes up. */
    private static Activity startGame() {
        Robolectric.setupContentProvider(SdkInitProvider.class);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs init on a new thread and waits up to 10 s for it to return; the callback may still be
     * pending on the main looper.
     */
    private static Result initFromThread(final Activity activity) throws InterruptedException {
        final Result result = new Result();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SdkInitManager.init(activity, result);
            }
        });
        thread.start();
        thread.join(10000);
        return result;
    }

    /**
     * Idles the main looper so posted answers arrive, requires exactly one callback with the given
     * code, then requires an ERROR-type behaviour-check log with bcCode.
     */
    private static void expectRejected(Context context, int code, String bcCode) {
        Result result = new Result();
        SdkInitManager.init(context, result);
        SdkTestSupport.idleMain();
        assertEquals(1, result.calls);
        assertEquals(code, result.code);
        for (BCLog log : LGBehaviourCheck.behaviour().getErrorLogs()) {
            if (bcCode.equals(log.code) && log.type == BCLog.LogType.ERROR) {
                return;
            }
        }
        fail("no error " + bcCode + " logged for code " + code);
    }

    /** The game's Application, whose string resource name is missing (value null) or reads value. */
    private static Context gameWithSetting(final String name, final String value) {
        final Application app = RuntimeEnvironment.getApplication();
        Resources real = app.getResources();
        // The id is looked up on the real resources before wrapping, so the getString override can
        // match it.
        final int id = real.getIdentifier(name, "string", app.getPackageName());
        final Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public int getIdentifier(String n, String type, String pkg) {
                // With a null value the named resource reports 0, which Android uses for not
                // found; other names resolve normally.
                return value == null && n.equals(name) ? 0 : super.getIdentifier(n, type, pkg);
            }

            @Override
            public String getString(int resId) {
                // Only the one id returns the substitute value, such as "12ab" for lg_app_id.
                return resId == id ? value : super.getString(resId);
            }
        };
        // Attached to the real app as its base context; getApplicationContext returns the wrapper
        // itself, so code reaching resources through it still sees the changed ones.
        return new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    private static class Result implements LGSdkInitCallback {
        int calls;
        boolean onMain;
        int code;
        String did;
        String iid;
        String ssid;
        String userId;

        @Override
        public void onInitSuccess(String did, String iid, String ssid, String userUniqueId) {
            calls++;
            this.did = did;
            this.iid = iid;
            this.ssid = ssid;
            this.userId = userUniqueId;
        }

        @Override
        public void onInitFailed(int code, String reason) {
            calls++;
            // Records the looper that delivered the failure, so tests can check that off-thread
            // rejections are sent to the main looper.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            this.code = code;
        }
    }
}
