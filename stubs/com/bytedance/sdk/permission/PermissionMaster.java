// Stand-in for outside code that can't be had here: replaces the permission library's runtime-permission
// helper with Android's own permission calls.
package com.bytedance.sdk.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.permission.dynamic_permission.callback.DynamicPermissionCallback;
import com.bytedance.sdk.permission.dynamic_permission.entity.DynamicPermissionResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionMaster {
    private static final String STORE = "lg_permission_master_asked";
    private static final int REQUEST_CODE = 10086;

    public static PermissionMaster createDynamicPermissionMaster() {
        return new PermissionMaster();
    }

    public boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The system answers "no rationale" both before the first request and after "don't ask again",
     * so only a permission asked before counts as no longer prompting.
     */
    public boolean isSelectedNoPrompt(Activity activity, String permission) {
        return !isGranted(activity, permission)
                && store(activity).getBoolean(permission, false)
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Calls back at once when all are granted; otherwise after the system dialog closes, which the
     * activity sees as its next resume.
     */
    public void requestPermission(final Activity activity, final DynamicPermissionCallback callback, final String... permissions) {
        if (allGranted(activity, permissions)) {
            callback.onResult(results(activity, permissions), true);
            return;
        }
        SharedPreferences.Editor editor = store(activity).edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        editor.apply();

        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed != activity) {
                    return;
                }
                application.unregisterActivityLifecycleCallbacks(this);
                callback.onResult(results(activity, permissions), allGranted(activity, permissions));
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
        activity.requestPermissions(permissions, REQUEST_CODE);
    }

    private boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private Map<String, DynamicPermissionResult> results(Activity activity, String[] permissions) {
        Map<String, DynamicPermissionResult> results = new LinkedHashMap<>();
        for (String permission : permissions) {
            if (isGranted(activity, permission)) {
                results.put(permission, DynamicPermissionResult.GRANTED);
            } else if (isSelectedNoPrompt(activity, permission)) {
                results.put(permission, DynamicPermissionResult.DENIED_NO_PROMPT);
            } else {
                results.put(permission, DynamicPermissionResult.DENIED);
            }
        }
        return results;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }
}
