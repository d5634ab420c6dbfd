package com.ss.union.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ss.union.game.sdk.core.base.debug.behaviour_check.LGBehaviourCheck;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCError;
import com.ss.union.game.sdk.core.base.event.EventJSONHeaders;
import com.ss.union.game.sdk.core.base.init.GameSdkCoreInit;
import com.ss.union.game.sdk.core.base.init.provider.SdkInitManager;
import com.ss.union.game.sdk.core.base.init.provider.SdkInitProvider;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

import org.joor.Reflect;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric gives each test a new Application but keeps the classes' statics: this puts the SDK's
 * process-wide state back to what a new process has, so each test starts as a game would.
 */
public final class SdkTestSupport {
    private static final String EVENT = "com.ss.union.game.sdk.core.base.event.";

    /**
     * Call before anything in a test touches the SDK.
     */
    public static void freshProcess() throws Exception {
        // Drains the event thread first so work queued by the last test cannot write into state
        // reset below.
        awaitEventThread();
        Reflect.onClass(GameSdkCoreInit.class).set("initialized", false);
        Reflect.onClass(SdkInitManager.class).set("initRequested", false).set("initializing", false)
                .set("initSucceeded", false).set("pendingCallback", null);
        Reflect.onClass(SdkInitManager.class).<List<?>>get("callbacks").clear();
        Reflect.onClass(BCError.class).<Map<?, ?>>get("errorCache").clear();
        Reflect.on(LGBehaviourCheck.behaviour()).<List<?>>get("logs").clear();
        Reflect.on(LGBehaviourCheck.behaviour()).<List<?>>get("listeners").clear();
        // The next use opens a database for this test's Application.
        Reflect.onClass(EVENT + "EventDatabase").set("instance", null);
        // A new headers object, so ids set by the last test are gone.
        Reflect.onClass(EventJSONHeaders.class).set("instance", new EventJSONHeaders());
        Reflect.on((Object) Reflect.onClass(EVENT + "PageStater").get("UPLOADER")).set("maxEventId", 0L);
        Reflect.onClass("com.ss.union.game.sdk.v.ad.service.AdServiceImpl").call("getInstance")
                .set("lastRequestTime", 0L);
        Reflect.onClass("com.playgame.buyout.chapterad.AdCore").set("initSuccess", false);
        // Package the client app is looked up under in these tests.
        Reflect.onClass("com.ss.union.game.sdk.v.core.keepalive.VPackageUtils").set("mmyPkg", "com.playgame.havefun");
    }

    /**
     * Starts the game as Android does (the auto-init provider first, then the game's Activity) and
     * initialises the SDK from the Activity; returns the Activity.
     */
    public static Activity startGameAndInit(LGSdkInitCallback callback) {
        // Provider first, as Android creates content providers before the first Activity.
        Robolectric.setupContentProvider(SdkInitProvider.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInitManager.init(activity, callback);
        // Runs what init posted to the main thread, so its callbacks have fired before this
        // returns.
        idleMain();
        return activity;
    }

    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the SDK's event thread has run everything posted to it so far. */
    public static void awaitEventThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // A marker queued behind everything already posted; its running means the earlier tasks
        // have run.
        Reflect.onClass(EVENT + "TeaSafeThread").call("getInst").call("ensureTeaThreadLite", new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
    }
}
