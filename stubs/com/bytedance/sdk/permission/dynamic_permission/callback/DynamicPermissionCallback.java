// Stand-in for outside code that can't be had here: replaces the permission library's result callback.
package com.bytedance.sdk.permission.dynamic_permission.callback;

import com.bytedance.sdk.permission.dynamic_permission.entity.DynamicPermissionResult;

import java.util.Map;

public interface DynamicPermissionCallback {
    void onResult(Map<String, DynamicPermissionResult> results, boolean allGranted);
}
