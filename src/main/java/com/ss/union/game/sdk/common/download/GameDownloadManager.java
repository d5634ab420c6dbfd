/*
 * Passes a URL to Android's download service with the app name as title; init must run first so a
 * context is held, and enqueue turns any failure into -1.
 */
package com.ss.union.game.sdk.common.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/** Hands downloads to Android's DownloadManager. */
public class GameDownloadManager {
    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The download id, or -1 when it cannot be enqueued. */
    public static long enqueue(String url, String appName) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(appName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager = (DownloadManager) sContext.getSystemService(Context.DOWNLOAD_SERVICE);
            return manager.enqueue(request);
        } catch (Exception e) {
            // A malformed URL, or a null context because init has not run, ends here as -1.
            return -1;
        }
    }
}
