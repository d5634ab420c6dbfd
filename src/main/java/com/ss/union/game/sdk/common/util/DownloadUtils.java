/*
 * Starts a system download and can also tell the user with a short toast whose text ends with the
 * app name.
 */
package com.ss.union.game.sdk.common.util;

import com.ss.union.game.sdk.common.download.GameDownloadManager;

public class DownloadUtils {

    public static void downloadUrlLink(String url, String appName, boolean showToast) {
        GameDownloadManager.enqueue(url, appName);
        if (showToast) {
            ToastUtils.getInstance().toast("开始下载" + appName);
        }
    }
}
