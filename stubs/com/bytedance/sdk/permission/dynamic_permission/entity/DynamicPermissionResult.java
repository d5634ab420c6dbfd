// Stand-in for outside code that can't be had here: replaces the permission library's per-permission result.
package com.bytedance.sdk.permission.dynamic_permission.entity;

public enum DynamicPermissionResult {
    GRANTED,
    DENIED,
    DENIED_NO_PROMPT
}
