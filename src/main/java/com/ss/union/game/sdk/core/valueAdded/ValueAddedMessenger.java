package com.ss.union.game.sdk.core.valueAdded;

import android.content.Context;
import android.content.Intent;

import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;

/**
 * Hands messages from the SDK's web pages to the game as a broadcast that only the game receives.
 */
public class ValueAddedMessenger {
    /** The broadcast action is the game's package name followed by this. */
    public static final String ACTION_SUFFIX = ".lg.VALUE_ADDED";
    public static final String EXTRA_DATA = "data";

    public static ValueAddedMessenger getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final ValueAddedMessenger INSTANCE = new ValueAddedMessenger();
    }

    private ValueAddedMessenger() {
    }

    public void sendToGame(String data) {
        Context context = GlobalApplicationUtils.getContext();
        // For a game package com.example.game the action is com.example.game.lg.VALUE_ADDED.
        Intent intent = new Intent(context.getPackageName() + ACTION_SUFFIX);
        // Limits delivery to the game's own app; without it any app registered for the action
        // would also get the data.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_DATA, data);
        context.sendBroadcast(intent);
    }
}
