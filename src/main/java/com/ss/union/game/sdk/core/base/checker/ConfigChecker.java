/*
 * Compares the permissions the app's own package requests in its manifest with a fixed list of
 * required ones. For each one that is absent it records a configuration error through the
 * behaviour check and, if asked, shows a toast naming the permission.
 */
package com.ss.union.game.sdk.core.base.checker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.common.util.ToastUtils;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.LGBehaviourCheck;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Checks that the game's manifest declares the permissions the SDK needs.
 */
public class ConfigChecker {
    /**
     * Each row pairs a permission name with the code of the configuration error reported when that
     * permission is missing.
     */
    private static final String[][] PERMISSIONS = {
            {Manifest.permission.INTERNET, "4001001"},
            {Manifest.permission.ACCESS_NETWORK_STATE, "4001002"},
    };

    public void start(boolean toast) {
        // Read once per start call, then checked against every row.
        List<String> declared = declaredPermissions();
        for (String[] permission : PERMISSIONS) {
            if (declared.contains(permission[0])) {
                continue;
            }
            LGBehaviourCheck.behaviour().error(BCError.Init.configuration(permission[1]));
            // The toast does not depend on env check, so it still shows when the error above
            // records nothing.
            if (toast) {
                ToastUtils.getInstance().toast("AndroidManifest.xml is missing " + permission[0]);
            }
        }
    }

    /**
     * Returns the requested permissions of this app's own package, read through the global
     * application context.
     */
    private static List<String> declaredPermissions() {
        Context context = GlobalApplicationUtils.getContext();
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                return Arrays.asList(requested);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty list makes every required permission count as missing.
        return Collections.emptyList();
    }
}
