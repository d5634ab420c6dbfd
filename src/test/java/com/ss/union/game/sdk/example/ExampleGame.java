package com.ss.union.game.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.ss.union.game.sdk.core.base.init.provider.SdkInitProvider;
import com.ss.union.game.sdk.core.base.init.provider.SdkInitManager;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eventserver.EventLogServer;

/**
 * The example: a game that embeds the SDK, run on Robolectric's Android. It does the host's part and no
 * more: the event server stand-in listens where the game's lg_server_host points, Android creates the
 * auto-init provider at app start, and the game's Activity calls SdkInitManager.init.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void startGame() throws Exception {
        // The game's lg_server_host points at this port. The server must be up before the provider
        // starts init, so its events have somewhere to go.
        EventLogServer server = EventLogServer.start(18490);
        try {
            Robolectric.setupContentProvider(SdkInitProvider.class);
            Robolectric.buildActivity(GameActivity.class).setup();
            // Runs the init work posted to the main thread, so the callback prints before the
            // server stops.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stopped in finally so the port is freed even if startup throws.
            server.stop();
        }
    }

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Init is called from the game's own Activity, after the provider has already run.
            SdkInitManager.init(this, new LGSdkInitCallback() {
                @Override
                public void onInitSuccess(String did, String iid, String ssid, String userUniqueId) {
                    System.out.println("VGameSDK init success: did=" + did + " iid=" + iid
                            + " ssid=" + ssid + " userUniqueId=" + userUniqueId);
                }

                @Override
                public void onInitFailed(int code, String reason) {
                    System.out.println("VGameSDK init failed: code=" + code + " reason=" + reason);
                }
            });
        }
    }
}
