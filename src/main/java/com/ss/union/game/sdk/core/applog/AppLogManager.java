/*
 * Starts AppLog with the game's ap app id and channel, then copies the device id, install id and
 * oaid it reports into the shared event header. A component that needs the oaid registers a
 * listener: before init has stored a value it is queued, afterwards it is called at once. The oaid
 * field and the queue are guarded by this instance's lock, and callbacks run only after the lock
 * is released.
 */
package com.ss.union.game.sdk.core.applog;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.event.EventJSONHeaders;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts device registration and hands its ids to the event header and to oaid listeners.
 */
public class AppLogManager {
    private static final AppLogManager INSTANCE = new AppLogManager();
    private final List<AppLogOaidListener> oaidListeners = new ArrayList<>();
    private String oaid;

    public static AppLogManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // AppIdManager and ConfigManager must be initialised first, or the id and channel passed
        // here are their empty defaults.
        AppLog.init(context, AppIdManager.apAppID(), ConfigManager.AppConfig.appChannel());
        EventJSONHeaders.getInstance().updateDid(AppLog.getDid());
        EventJSONHeaders.getInstance().updateIid(AppLog.getIid());
        String loaded = AppLog.getOaid();
        EventJSONHeaders.getInstance().updateOaid(loaded);
        List<AppLogOaidListener> waiting;
        // Storing the value and taking the queue under one lock means a listener registered during
        // init is either in this copy or, once oaid is non-null, sees the stored value.
        synchronized (this) {
            oaid = loaded;
            waiting = new ArrayList<>(oaidListeners);
            oaidListeners.clear();
        }
        // Runs on the thread that called init, outside the lock.
        for (AppLogOaidListener listener : waiting) {
            listener.onOaidLoaded(loaded);
        }
    }

    public String getDid() {
        return AppLog.getDid();
    }

    /**
     * Called at once when the oaid is known, else when init loads it.
     */
    public void registerOaidListener(AppLogOaidListener listener) {
        String known;
        synchronized (this) {
            known = oaid;
            if (known == null) {
                oaidListeners.add(listener);
                return;
            }
        }
        // Called on the registering thread, after the lock is released.
        listener.onOaidLoaded(known);
    }
}
