/*
 * Asks the user for runtime permissions and reports, through an LGRequestPermissionCallback, which
 * ones ended up granted and which denied. The static requestPermissions method sorts the
 * permissions into granted, denied and to-request lists, either plainly or with a per-permission
 * cooldown kept in the "lg_init_config" store via SPUtils, and answers at once when nothing needs
 * asking. Otherwise it shows a fragment whose arguments carry the mode and the missing
 * permissions. initData starts the system request, and handlePermissionResult rechecks the live
 * grant state. It then shows a dialog that offers a retry or the settings page, or it finishes.
 * Within the fragment, finishWithResult is the only method that calls the callback.
 */
package com.ss.union.game.sdk.core.base.init.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.permission.PermissionMaster;
import com.bytedance.sdk.permission.dynamic_permission.callback.DynamicPermissionCallback;
import com.bytedance.sdk.permission.dynamic_permission.entity.DynamicPermissionResult;
import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.mvp.BasePresenter;
import com.ss.union.game.sdk.common.util.ActivityUtils;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.ResourceUtils;
import com.ss.union.game.sdk.common.util.SPUtils;
import com.ss.union.game.sdk.common.util.SettingUtils;
import com.ss.union.game.sdk.common.util.logger.LogUtils;
import com.ss.union.game.sdk.core.base.event.PageStater;
import com.ss.union.game.sdk.core.base.init.callback.LGRequestPermissionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Shown with no animation; the dialog content stays hidden during the system prompt and is made
 * visible only when a deny dialog is needed.
 */
public class PermissionFragment extends BaseFragment<LGRequestPermissionCallback, BasePresenter> {
    private static final String TAG = "PermissionRequest";
    public static final String KEY_TARGET_PERMISSION = "key_target_permission";
    public static final String KEY_SKIP_TIME_SPACE = "key_skip_time_space";
    /**
     * 172800000 ms is 48 hours; in cooldown mode a permission asked within this window is not
     * asked again.
     */
    public static final int SKIP_TIME_LIMIT_MS = 172800000;
    /**
     * Passed when the settings page is opened; onActivityResult rechecks permissions only for this
     * code.
     */
    public static final int REQUEST_CODE_SETTING = 10010;

    /**
     * True selects the no-cooldown mode, where every missing permission is asked and every target
     * permission can decide which dialog appears.
     */
    private boolean skipTimeSpace = false;
    /**
     * Holds only the permissions that were missing when requestPermissions ran; finishWithResult
     * reports on these alone.
     */
    private String[] targetPermissions;

    private View contentView;
    private TextView titleView;
    private TextView warningView;
    private TextView allowView;
    private TextView denyView;
    /**
     * Hold the lists last passed to the callback, rebuilt on every finishWithResult.
     */
    private List<String> grantedPermissions;
    private List<String> deniedPermissions;
    /**
     * Starts at -1, which no real orientation equals, so the first configuration change always
     * resets the width.
     */
    private int orientation = -1;

    public static boolean isPermissionGranted(Context context, String targetPermission) {
        return PermissionMaster.createDynamicPermissionMaster().isGranted(context, targetPermission);
    }

    public static void requestPermissions(boolean skipTimeSpace, String[] permissions, LGRequestPermissionCallback callback) {
        Activity activity = ActivityUtils.getTopActivity();
        // With no top activity there is nothing to request from, so the callback gets an empty
        // granted list and every given permission as denied; a null array gives two empty lists.
        if (activity == null || permissions == null || permissions.length <= 0) {
            LogUtils.log(TAG, "startRequestPermission error IllegalArgumentException");
            if (callback != null) {
                callback.onRequestPermissionResult(new ArrayList<String>(),
                        permissions == null ? new ArrayList<String>() : Arrays.asList(permissions));
            }
            return;
        }
        PermissionCheckResult checkResult;
        if (skipTimeSpace) {
            checkResult = checkGrantedPermissions(activity, permissions);
        } else {
            checkResult = checkPermissionsWithTimeLimit(activity, permissions);
        }
        if (checkResult.requestList.size() > 0) {
            LogUtils.log(TAG, "startRequestPermission: " + checkResult.requestList);
            // Only the missing permissions go to the fragment, so its later callback covers just
            // these; permissions already granted or held back by the cooldown are not part of that
            // report.
            String[] notGranted = checkResult.requestList.toArray(new String[checkResult.requestList.size()]);
            PermissionFragment permissionFragment = createPermissionFragment(skipTimeSpace, notGranted, callback);
            new OperationBuilder(permissionFragment)
                    .animation(OperationBuilder.Animation.NONE)
                    .show();
        } else {
            // Reached when every permission is granted or, in cooldown mode, when each missing one
            // is still in its window or can no longer be prompted; the callback then gets the full
            // granted and denied lists.
            LogUtils.log(TAG, "startRequestPermission There is no permission to request");
            if (callback != null) {
                callback.onRequestPermissionResult(checkResult.grantedList, checkResult.deniedList);
            }
        }
    }

    /**
     * Without cooldown, each permission not currently granted is put in both the denied and the
     * request list.
     */
    private static PermissionCheckResult checkGrantedPermissions(Activity activity, String[] permissions) {
        PermissionCheckResult result = new PermissionCheckResult();
        for (String permission : permissions) {
            if (!PermissionMaster.createDynamicPermissionMaster().isGranted(activity, permission)) {
                result.deniedList.add(permission);
                result.requestList.add(permission);
            } else {
                result.grantedList.add(permission);
            }
        }
        return result;
    }

    // A permission asked for before is asked again only after the time limit and while the system can still prompt
    private static PermissionCheckResult checkPermissionsWithTimeLimit(Activity activity, String[] permissions) {
        PermissionCheckResult result = new PermissionCheckResult();
        for (String permission : permissions) {
            if (!PermissionMaster.createDynamicPermissionMaster().isGranted(activity, permission)) {
                result.deniedList.add(permission);
                // -1 means no time was stored or the read failed; timeExpired is then computed but
                // unused, because hasRequested is false and the permission is simply requested.
                long requestTime = getRequestTime(permission);
                boolean hasRequested = requestTime != -1;
                // Example: asked at time T and checked at T plus 47 hours gives 169200000, which
                // is below 172800000, so the permission is skipped but still listed as denied.
                boolean timeExpired = System.currentTimeMillis() - requestTime >= SKIP_TIME_LIMIT_MS;
                if (hasRequested) {
                    if (timeExpired && canPromptPermission(activity, permission)) {
                        result.requestList.add(permission);
                    }
                } else {
                    result.requestList.add(permission);
                }
            } else {
                result.grantedList.add(permission);
            }
        }
        return result;
    }

    /**
     * Negates the library's isSelectedNoPrompt, so false means the system will no longer show its
     * own prompt for this permission.
     */
    private static boolean canPromptPermission(Activity activity, String permission) {
        return !PermissionMaster.createDynamicPermissionMaster().isSelectedNoPrompt(activity, permission);
    }

    /**
     * The mode and the permissions travel as fragment arguments that initArgument reads back; the
     * callback is set on the instance directly.
     */
    private static PermissionFragment createPermissionFragment(boolean skipTimeSpace, String[] notGranted, LGRequestPermissionCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SKIP_TIME_SPACE, skipTimeSpace);
        bundle.putStringArray(KEY_TARGET_PERMISSION, notGranted);

        PermissionFragment permissionFragment = new PermissionFragment();
        permissionFragment.setArguments(bundle);
        permissionFragment.setCallback(callback);
        return permissionFragment;
    }



    @Override
    protected String getLayoutId() {
        return "lg_fragment_permission";
    }

    @Override
    protected boolean initArgument(Bundle bundle) {
        // A bundle without the array leaves targetPermissions null, which hasTargetPermissions
        // treats as nothing to ask, so the flow finishes with two empty lists.
        if (bundle != null) {
            skipTimeSpace = bundle.getBoolean(KEY_SKIP_TIME_SPACE, false);
            targetPermissions = bundle.getStringArray(KEY_TARGET_PERMISSION);
            LogUtils.log(TAG, "PermissionFragment argument isSkipTime =" + skipTimeSpace);
            LogUtils.log(TAG, "PermissionFragment argument permissions =" + Arrays.toString(targetPermissions));
            return true;
        }
        return false;
    }

    @Override
    protected void initView() {
        contentView = findViewById("lg_request_permission_content");
        titleView = (TextView) findViewById("lg_request_permission_title");
        warningView = (TextView) findViewById("lg_request_permission_waring");
        allowView = (TextView) findViewById("lg_request_permission_allow");
        denyView = (TextView) findViewById("lg_request_permission_deny");
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {
        if (contentView != null) {
            // Runs the flow 100 ms later on the content view's queue, not inside initData; if the
            // content view was not found, the flow never starts and the callback is never called.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPermissionFlow();
                }
            }, 100);
        }
    }

    /**
     * Hides the dialog first, so a retry from the deny dialog leaves nothing on screen while the
     * system prompt is up.
     */
    private void startPermissionFlow() {
        hideContent();
        if (hasTargetPermissions()) {
            requestSystemPermissions(targetPermissions);
        } else {
            finishWithResult();
        }
    }

    private boolean hasTargetPermissions() {
        return targetPermissions != null && targetPermissions.length > 0;
    }

    private void requestSystemPermissions(String[] permissions) {
        long currentTime = System.currentTimeMillis();
        // Timestamps are written before the request for every permission, so even a dismissed
        // prompt starts a new cooldown, and a retry writes them again.
        for (String permission : permissions) {
            saveRequestTime(permission, currentTime);
        }

        PermissionMaster.createDynamicPermissionMaster().requestPermission(getActivity(), new DynamicPermissionCallback() {
            @Override
            public void onResult(Map<String, DynamicPermissionResult> map, boolean granted) {
                // The result map and flag are ignored; after 100 ms on the main thread,
                // handlePermissionResult reads each grant state again.
                MainThreadExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handlePermissionResult();
                    }
                }, 100);
            }
        }, permissions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings page rechecks everything, so a permission still denied
        // there brings the dialog up again.
        if (requestCode == REQUEST_CODE_SETTING) {
            handlePermissionResult();
        }
    }

    /**
     * Sends one event per fixed group, whatever was requested: "1" when granted, "2" when denied
     * but still promptable, and "3" when the system will not prompt. Storage counts as granted
     * only if read and write are both granted, and as promptable only if both can still prompt.
     */
    private void reportPermissionStatus() {
        if (getActivity() == null) {
            return;
        }

        boolean locationGranted = PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (!locationGranted) {
            boolean canPrompt = canPromptPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (canPrompt) {
                LogUtils.log(TAG, "PermissionFragment permission result TimeLimit Location DENY");
                PageStater.V1.onEvent("system_authority", "location_authorize", "2");
            } else {
                LogUtils.log(TAG, "PermissionFragment permission result TimeLimit Location FOREVER DENY");
                PageStater.V1.onEvent("system_authority", "location_authorize", "3");
            }
        } else {
            LogUtils.log(TAG, "PermissionFragment permission result TimeLimit Location GET");
            PageStater.V1.onEvent("system_authority", "location_authorize", "1");
        }

        if (PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUtils.log(TAG, "PermissionFragment permission result TimeLimit SD GET");
            PageStater.V1.onEvent("system_authority", "file_authorize", "1");
        } else {
            if (canPromptPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    && canPromptPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                LogUtils.log(TAG, "PermissionFragment permission result TimeLimit SD DENY");
                PageStater.V1.onEvent("system_authority", "file_authorize", "2");
            } else {
                LogUtils.log(TAG, "PermissionFragment permission result TimeLimit SD FOREVER DENY");
                PageStater.V1.onEvent("system_authority", "file_authorize", "3");
            }
        }

        boolean phoneStateGranted = PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), android.Manifest.permission.READ_PHONE_STATE);
        if (!phoneStateGranted) {
            boolean canPrompt = canPromptPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE);
            if (canPrompt) {
                LogUtils.log(TAG, "PermissionFragment permission result TimeLimit phone DENY");
                PageStater.V1.onEvent("system_authority", "device_authorize", "2");
            } else {
                LogUtils.log(TAG, "PermissionFragment permission result TimeLimit phone FOREVER DENY");
                PageStater.V1.onEvent("system_authority", "device_authorize", "3");
            }
        } else {
            LogUtils.log(TAG, "PermissionFragment permission result TimeLimit phone GET");
            PageStater.V1.onEvent("system_authority", "device_authorize", "1");
        }
    }

    private void handlePermissionResult() {
        if (hasTargetPermissions()) {
            // No-cooldown mode looks at every target permission in order; cooldown mode reports
            // events and then looks only at phone state.
            if (skipTimeSpace) {
                boolean denyRequest = false;
                boolean deniedForever = false;
                // The loop stops at the first missing permission, and only that one chooses the
                // dialog. For example, with [A, B] where A is denied but promptable and B is
                // blocked, the retry dialog is shown.
                for (String permission : targetPermissions) {
                    boolean granted = PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), permission);
                    if (!granted) {
                        boolean canPrompt = canPromptPermission(getActivity(), permission);
                        if (canPrompt) {
                            denyRequest = true;
                        } else {
                            deniedForever = true;
                        }
                        break;
                    }
                }
                if (denyRequest) {
                    LogUtils.log(TAG, "PermissionFragment permission result show deny dialog");
                    showDenyDialog();
                } else if (deniedForever) {
                    LogUtils.log(TAG, "PermissionFragment permission result show forever deny dialog");
                    showForeverDenyDialog();
                } else {
                    LogUtils.log(TAG, "PermissionFragment permission result get permission");
                    finishWithResult();
                }

            } else {
                // Events are sent first and need an activity; a missing activity also skips the
                // phone-state check and finishes.
                reportPermissionStatus();
                // Only READ_PHONE_STATE decides the dialog here; other missing permissions finish
                // without one and appear as denied in the callback.
                if (getActivity() != null && !PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), android.Manifest.permission.READ_PHONE_STATE)) {
                    boolean canPrompt = canPromptPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE);
                    if (canPrompt) {
                        LogUtils.log(TAG, "PermissionFragment permission result TimeLimit show deny dialog");
                        showDenyDialog();
                    } else {
                        LogUtils.log(TAG, "PermissionFragment permission result TimeLimit show forever deny dialog");
                        showForeverDenyDialog();
                    }
                } else {
                    finishWithResult();
                }
            }
        } else {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        LogUtils.log(TAG, "PermissionFragment permission end");

        // Grant state is read live, so a permission turned on in settings after the dialog counts
        // as granted.
        List<String> grantedList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
        if (hasTargetPermissions()) {
            for (String permission : targetPermissions) {
                boolean granted = PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), permission);
                if (granted) {
                    grantedList.add(permission);
                } else {
                    deniedList.add(permission);
                }
            }
        }

        grantedPermissions = grantedList;
        deniedPermissions = deniedList;

        if (getCallback() != null) {
            getCallback().onRequestPermissionResult(grantedPermissions, deniedPermissions);
        }
        back();
    }

    /**
     * Retry dialog: allow reruns startPermissionFlow, which asks for all target permissions again,
     * including ones already granted, and deny finishes with the current state.
     */
    private void showDenyDialog() {
        if (contentView != null) {
            PageStater.V1.onEvent("device_authority", "forbid_show");

            contentView.setVisibility(View.VISIBLE);
            // Warning and button texts are looked up by resource name at display time, so the same
            // views serve both dialogs.
            warningView.setText(ResourceUtils.getString("lg_request_permission_waring1"));
            allowView.setText(ResourceUtils.getString("lg_request_permission_allow"));

            allowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageStater.V1.onEvent("device_authority", "click_allow");

                    startPermissionFlow();
                }
            });
            denyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageStater.V1.onEvent("device_authority", "click_forbid_one");

                    finishWithResult();
                }
            });
        }
    }

    /**
     * Shown when the system will not prompt anymore; allow opens the settings page, and the answer
     * comes back through onActivityResult with REQUEST_CODE_SETTING.
     */
    private void showForeverDenyDialog() {
        if (contentView != null) {
            PageStater.V1.onEvent("device_authority", "forbid_never_show");

            contentView.setVisibility(View.VISIBLE);
            warningView.setText(ResourceUtils.getString("lg_request_permission_waring2"));
            allowView.setText(ResourceUtils.getString("lg_request_permission_go_setting"));

            allowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageStater.V1.onEvent("device_authority", "click_to_setup");

                    SettingUtils.Permission.goToPermissionSettingPage(PermissionFragment.this, REQUEST_CODE_SETTING);
                }
            });
            denyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageStater.V1.onEvent("device_authority", "click_forbid_two");

                    finishWithResult();
                }
            });
        }
    }

    private void hideContent() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean onBackPressed() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change resets the content width, which is read from the
        // lg_request_permission_container_width dimension resource.
        if (orientation == newConfig.orientation) {
            return;
        }
        orientation = newConfig.orientation;
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = ResourceUtils.getDimen("lg_request_permission_container_width");
        contentView.setLayoutParams(layoutParams);
    }

    /**
     * Stores the time under the permission name plus "_time"; a failed write is swallowed, so the
     * next cooldown check treats the permission as never asked.
     */
    public void saveRequestTime(String permission, long time) {
        try {
            SPUtils.getInstance("lg_init_config").put(permission + "_time", time);
        } catch (Throwable e) {
        }
    }

    /**
     * Reads the same key as saveRequestTime, returning -1 when it is absent or the read throws.
     */
    private static long getRequestTime(String permission) {
        try {
            return SPUtils.getInstance("lg_init_config").getLong(permission + "_time", -1);
        } catch (Throwable e) {
        }
        return -1;
    }

    /**
     * In both check modes, requestList holds a subset of deniedList, and grantedList and
     * deniedList together cover every input permission once per occurrence.
     */
    private static class PermissionCheckResult {
        List<String> requestList = new ArrayList<>();
        List<String> grantedList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
    }
}
