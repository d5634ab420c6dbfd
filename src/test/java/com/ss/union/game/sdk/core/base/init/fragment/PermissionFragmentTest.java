/*
 * Drives PermissionFragment.requestPermissions on a Robolectric Activity and checks three things:
 * the fragment screen, the system permission requests the activity shadow records, and the granted
 * and denied lists handed to the callback. Each test has the provider set up in setUp, then calls
 * start() to init the SDK with an Activity, and then steps the main looper by hand. afterDelay
 * lets 100 ms pass so a pending request can appear, and systemDialogCloses stands for the system
 * dialog returning by pausing and resuming the activity. The callback only stores its lists, and
 * assertResult checks them and clears granted, so a null granted means no result has come in since
 * the last check.
 */
package com.ss.union.game.sdk.core.base.init.fragment;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.game.sdk.common.util.SPUtils;
import com.ss.union.game.sdk.core.base.init.callback.LGRequestPermissionCallback;
import com.ss.union.game.sdk.core.base.init.provider.SdkInitManager;
import com.ss.union.game.sdk.core.base.init.provider.SdkInitProvider;
import com.ss.union.game.sdk.v.core.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.TreeSet;

import eventserver.EventLogServer;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    /**
     * Last granted list given to the callback; it stays null until a result arrives and
     * assertResult sets it back to null.
     */
    private List<String> granted;
    private List<String> denied;
    /**
     * Stores each result instead of asserting, so a test can later check both whether a result
     * came (granted non-null) and what it held.
     */
    private final LGRequestPermissionCallback callback = new LGRequestPermissionCallback() {
        @Override
        public void onRequestPermissionResult(List<String> g, List<String> d) {
            granted = g;
            denied = d;
        }
    };
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Every test starts from freshProcess, then has Robolectric create SdkInitProvider before
        // any Activity exists.
        SdkTestSupport.freshProcess();
        Robolectric.setupContentProvider(SdkInitProvider.class);
    }

    @Test
    public void asksForWhatIsMissingAndAsksAgainAfterDeny() {
        start();
        // CAMERA is already granted and READ_CONTACTS is marked promptable, so only READ_CONTACTS
        // should go to the system.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        PermissionFragment.requestPermissions(true, new String[]{CAMERA, READ_CONTACTS}, callback);
        PermissionFragment fragment = screen();
        assertTrue(fragment.isAdded());
        // The system request is deferred: nothing has been asked after 99 ms, and after another
        // 100 ms the request holds READ_CONTACTS alone.
        idle(99);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ShadowActivity.PermissionsRequest first = afterDelay();
        assertEquals(singletonList(READ_CONTACTS), asList(first.requestedPermissions));

        // The dialog closes with READ_CONTACTS still denied and the rationale flag set, which
        // gives the first warning text.
        systemDialogCloses();
        assertEquals(activity.getString(R.string.lg_request_permission_waring1), text(R.id.lg_request_permission_waring));
        // The back key neither removes the screen nor reports a result, so the user has to choose
        // a button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        SdkTestSupport.idleMain();
        assertTrue(fragment.isAdded());
        assertNull(granted);

        // Allow asks the system again, so the shadow now records a different request object.
        activity.findViewById(R.id.lg_request_permission_allow).performClick();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        // Once the permission is granted and the dialog closes, the callback gets it as granted
        // with nothing denied, and the screen is removed.
        shadowOf(activity.getApplication()).grantPermissions(READ_CONTACTS);
        systemDialogCloses();
        assertResult(singletonList(READ_CONTACTS), emptyList());
        assertNull(screen());
    }

    @Test
    public void foreverDenyOpensSettingsAndRereadsOnReturn() {
        // No rationale flag is set here, so after the denial the screen shows the second warning
        // instead of the first.
        start();
        PermissionFragment.requestPermissions(true, new String[]{READ_CONTACTS}, callback);
        afterDelay();
        systemDialogCloses();
        assertEquals(activity.getString(R.string.lg_request_permission_waring2), text(R.id.lg_request_permission_waring));

        // In this state Allow opens the app-details settings page for this package for a result,
        // instead of asking the system again.
        activity.findViewById(R.id.lg_request_permission_allow).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.intent.getData());
        PermissionFragment fragment = screen();
        // Coming back from settings with the permission still denied keeps the screen up and
        // reports nothing.
        fragment.onActivityResult(PermissionFragment.REQUEST_CODE_SETTING, 0, null);
        assertNull(granted);
        assertTrue(fragment.isAdded());

        // The same settings result code, after the permission is granted, makes the fragment check
        // again and finish with it granted.
        shadowOf(activity.getApplication()).grantPermissions(READ_CONTACTS);
        fragment.onActivityResult(PermissionFragment.REQUEST_CODE_SETTING, 0, null);
        SdkTestSupport.idleMain();
        assertResult(singletonList(READ_CONTACTS), emptyList());
        assertNull(screen());
    }

    @Test
    public void timeLimitedModeReportsStatusAndKeepsTheWindow() throws Exception {
        // Started first so the system_authority events sent during this run can be read back
        // through authorityEvents.
        EventLogServer server = EventLogServer.start(18490);
        try {
            start();
            // With false as the first argument, pressing deny ends the request at once with a
            // result, and the screen closes.
            PermissionFragment.requestPermissions(false, new String[]{ACCESS_FINE_LOCATION, READ_CONTACTS}, callback);
            afterDelay();
            shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
            systemDialogCloses();
            activity.findViewById(R.id.lg_request_permission_deny).performClick();
            SdkTestSupport.idleMain();
            assertResult(singletonList(ACCESS_FINE_LOCATION), singletonList(READ_CONTACTS));
            assertNull(screen());
            // Sorted by authorityEvents; location, the one granted, reads 1, while
            // device_authorize and file_authorize both read 2.
            assertEquals("[device_authorize=2, file_authorize=2, location_authorize=1]",
                    authorityEvents(server));
        } finally {
            // Stopped in finally so the fixed port is released even when an assertion fails.
            server.stop();
        }

        // Asked under 48 hours ago: denied at once, no screen.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        // The same request object afterwards proves the second call never reached the system
        // dialog.
        Object lastRequest = shadowOf(activity).getLastRequestedPermission();
        PermissionFragment.requestPermissions(false, new String[]{READ_CONTACTS}, callback);
        assertResult(emptyList(), singletonList(READ_CONTACTS));
        assertNull(screen());
        assertSame(lastRequest, shadowOf(activity).getLastRequestedPermission());

        // 48 hours on and still promptable: asked again.
        SPUtils.getInstance("lg_init_config").put(READ_CONTACTS + "_time",
                System.currentTimeMillis() - PermissionFragment.SKIP_TIME_LIMIT_MS);
        // Backdating the stored READ_CONTACTS_time key by exactly SKIP_TIME_LIMIT_MS counts as old
        // enough, so the screen is shown again.
        PermissionFragment.requestPermissions(false, new String[]{READ_CONTACTS}, callback);
        assertTrue(screen().isAdded());
    }

    @Test
    public void invalidInputCallsBackAtOnce() {
        // Called before any Activity is started, every requested permission comes back denied at
        // once.
        PermissionFragment.requestPermissions(true, new String[]{READ_CONTACTS}, callback);
        assertResult(emptyList(), singletonList(READ_CONTACTS));
        start();
        // An empty or null permission array gives two empty lists right away.
        PermissionFragment.requestPermissions(true, new String[0], callback);
        assertResult(emptyList(), emptyList());
        PermissionFragment.requestPermissions(true, null, callback);
        assertResult(emptyList(), emptyList());
        assertNull(screen());
        // None of the invalid calls showed the screen or asked the system.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Builds and resumes a plain Activity, inits the SDK with it using a null callback, and drains
     * the main looper.
     */
    private void start() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        SdkInitManager.init(activity, null);
        SdkTestSupport.idleMain();
    }

    /**
     * Only granted is cleared; denied is overwritten by the next result, so the check on granted
     * is what detects a new one.
     */
    private void assertResult(List<?> g, List<?> d) {
        assertEquals(g, granted);
        assertEquals(d, denied);
        granted = null;
    }

    /**
     * The fragment is looked up by its class-name tag in the platform FragmentManager; null means
     * the screen is not shown.
     */
    private PermissionFragment screen() {
        return (PermissionFragment) activity.getFragmentManager().findFragmentByTag(PermissionFragment.class.getName());
    }

    private ShadowActivity.PermissionsRequest afterDelay() {
        idle(100);
        return shadowOf(activity).getLastRequestedPermission();
    }

    /**
     * A pause and resume is how the closing system dialog looks to the activity; the extra 100 ms
     * lets the fragment's deferred check run.
     */
    private void systemDialogCloses() {
        controller.pause().resume();
        idle(100);
    }

    /**
     * Advances the main looper clock by ms, running every delayed post that comes due.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls the server every 50 ms for up to 10 s until three distinct system_authority entries
     * are seen. Each round rescans all events, and the TreeSet removes repeats and sorts the
     * entries, so the string is stable whatever order they arrive in.
     */
    private static String authorityEvents(EventLogServer server) throws Exception {
        TreeSet<String> seen = new TreeSet<>();
        for (long end = System.currentTimeMillis() + 10000; seen.size() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            for (JSONObject event : server.events()) {
                JSONObject params = event.getJSONObject("params");
                if ("system_authority".equals(params.optString("page"))) {
                    seen.add(event.getString("event") + "=" + params.getString("value"));
                }
            }
        }
        return seen.toString();
    }
}
