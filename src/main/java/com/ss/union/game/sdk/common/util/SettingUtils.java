package com.ss.union.game.sdk.common.util;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingUtils {

    public static class Permission {

        /** Opens the application's details settings page; the result comes back to the fragment. */
        public static void goToPermissionSettingPage(Fragment fragment, int requestCode) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + GlobalApplicationUtils.getContext().getPackageName()));
            // The fragment must be attached, or this throws. The result arrives in its
            // onActivityResult with requestCode.
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
