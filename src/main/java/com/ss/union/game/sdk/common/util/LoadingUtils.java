/*
 * Shows and hides a spinner dialog attached to the current top activity.
 */
package com.ss.union.game.sdk.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

public class LoadingUtils {

    /** A non-cancelable progress dialog over the top activity; null when there is none. */
    public static Dialog showDialog() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) {
            return null;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        // Not cancelable, so back presses and outside touches leave it up; callers close it
        // through dismissDialog, which tolerates null and an already hidden dialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
