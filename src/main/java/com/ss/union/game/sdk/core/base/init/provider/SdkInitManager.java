/*
 * Runs SDK start-up: init validates the context, process, thread, current state, network and app
 * resource strings, then starts a fixed chain of init steps through FlowList. State lives in
 * static volatile flags: initializing is set only after every check passes and is cleared by
 * notifyInitSuccess or notifyInitFailed, while initSucceeded is set only on success. The caller's
 * callback is kept as pendingCallback and extra listeners from addInitCallback sit in a list, and
 * both are notified once and then dropped by the notify methods. autoInit runs a separate
 * AutoInitStep flow and logs a behaviour entry that a later user init call deletes.
 */
package com.ss.union.game.sdk.core.base.init.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.NetworkUtils;
import com.ss.union.game.sdk.common.util.ProcessUtils;
import com.ss.union.game.sdk.common.util.ResourceUtils;
import com.ss.union.game.sdk.common.util.flow.FlowList;
import com.ss.union.game.sdk.common.util.logger.LogUtils;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.LGBehaviourCheck;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCLog;
import com.ss.union.game.sdk.core.base.init.GameSdkCoreInit;
import com.ss.union.game.sdk.core.base.init.flow.ApmInit;
import com.ss.union.game.sdk.core.base.init.flow.AutoInitStep;
import com.ss.union.game.sdk.core.base.init.flow.InitStepEighth;
import com.ss.union.game.sdk.core.base.init.flow.InitStepEleventh;
import com.ss.union.game.sdk.core.base.init.flow.InitStepFifteenth;
import com.ss.union.game.sdk.core.base.init.flow.InitStepFifth;
import com.ss.union.game.sdk.core.base.init.flow.InitStepFirst;
import com.ss.union.game.sdk.core.base.init.flow.InitStepFourteenth;
import com.ss.union.game.sdk.core.base.init.flow.InitStepFourth;
import com.ss.union.game.sdk.core.base.init.flow.InitStepNinth;
import com.ss.union.game.sdk.core.base.init.flow.InitStepSecond;
import com.ss.union.game.sdk.core.base.init.flow.InitStepSeventeenth;
import com.ss.union.game.sdk.core.base.init.flow.InitStepSixteenth;
import com.ss.union.game.sdk.core.base.init.flow.InitStepSixth;
import com.ss.union.game.sdk.core.base.init.flow.InitStepTenth;
import com.ss.union.game.sdk.core.base.init.flow.InitStepThird;
import com.ss.union.game.sdk.core.base.init.flow.InitStepThirteenth;
import com.ss.union.game.sdk.core.base.init.flow.InitStepTwelfth;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

import java.util.ArrayList;
import java.util.List;

public class SdkInitManager {
    /**
     * Set at the start of every user init call, even one that then fails validation; read through
     * isInitRequested.
     */
    private static volatile boolean initRequested;
    /**
     * True from flow start until a notify method runs; while true, new init calls fail with code
     * -2.
     */
    private static volatile boolean initializing;
    /**
     * Written only by notifyInitSuccess and never reset, so every later init call fails with code
     * -3.
     */
    private static volatile boolean initSucceeded;
    /**
     * Listeners from addInitCallback; each is called at most once, because the list is cleared
     * after each notification.
     */
    private static List<LGSdkInitCallback> callbacks = new ArrayList<>();
    /**
     * Callback of the init call that started the flow; set back to null once it has been notified.
     */
    private static LGSdkInitCallback pendingCallback;

    /**
     * Errors from building or starting the auto flow are only logged, and no callback is involved;
     * the behaviour entry is logged only if start returns normally.
     */
    static synchronized void autoInit(Context context) {
        try {
            Log.e(LogUtils.COMMON_TAG, "VGameSDK start init with auto call");
            new FlowList().then(new AutoInitStep(context)).start();
            logStartBehaviour();
        } catch (Throwable e) {
            Log.e(LogUtils.COMMON_TAG, "Failed to auto initialize the VGameSDK, ", e);
        }
    }

    /**
     * Checks run in a fixed order, and the first failure reports a code to the callback (when
     * non-null) and to the behaviour checker, then returns without touching initializing: -4 for a
     * bad parameter, -3 if already initialized, -2 if in progress, -1 with no network.
     */
    public static synchronized void init(final Context context, final LGSdkInitCallback callback) {
        Log.e(LogUtils.COMMON_TAG, "VGameSDK start init with user call");
        // Set before any check, so isInitRequested turns true even when this call fails.
        initRequested = true;
        GameSdkCoreInit.init(context);
        // Removes the start entry that autoInit logged, so it only lingers when the user never
        // calls init.
        clearStartBehaviourLog();
        if (context == null) {
            Log.e("V_GAME", "init fail context = null");
            if (callback != null) {
                callback.onInitFailed(-4, "初始化参数错误 , context = null");
            }
            LGBehaviourCheck.behaviour().error(BCError.Init.param("2001008"));
            return;
        }
        // Outside the main process the call returns with no callback at all.
        if (!ProcessUtils.isMainProcess(context)) {
            Log.e("V_GAME", "Call init on non main process...");
            return;
        }
        // From a worker thread the whole call is reposted to the main looper and runs again from
        // the top, so the entry steps above run twice, while the checks below only run on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    init(context, callback);
                }
            });
            return;
        }
        // Tested before initializing, so a finished init reports -3 rather than -2.
        if (isInitSucceeded()) {
            if (callback != null) {
                callback.onInitFailed(-3, "已经初始化成功，请勿重复调用");
            }
            LGBehaviourCheck.behaviour().error(BCError.Init.behavior("1001001"));
            return;
        }
        if (initializing) {
            if (callback != null) {
                callback.onInitFailed(-2, "正在初始化过程中，请稍后再试");
            }
            LGBehaviourCheck.behaviour().error(BCError.Init.behavior("1001002"));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            if (callback != null) {
                callback.onInitFailed(-1, "当前无网络，请检测联网状态");
            }
            LGBehaviourCheck.behaviour().error(BCError.Init.api("3001001"));
            return;
        }
        // 检查初始化参数
        if (TextUtils.isEmpty(ResourceUtils.getString(context, "lg_app_id", ""))) {
            if (callback != null) {
                callback.onInitFailed(-4, "初始化参数错误 , lg_app_id = null");
            }
            LGBehaviourCheck.behaviour().error(BCError.Init.param("2001001"));
            return;
        }
        if (TextUtils.isEmpty(AppIdManager.lgAppID())) {
            if (callback != null) {
                callback.onInitFailed(-4, "初始化参数错误 , lg_app_id parse failed");
            }
            LGBehaviourCheck.behaviour().error(BCError.Init.param("2001005"));
            return;
        }
        if (TextUtils.isEmpty(ResourceUtils.getString(context, "lg_app_name", ""))) {
            if (callback != null) {
                callback.onInitFailed(-4, "初始化参数错误 , lg_app_name = null");
            }
            LGBehaviourCheck.behaviour().error(BCError.Init.param("2001002"));
            return;
        }
        String channel = ResourceUtils.getString(context, "lg_app_channel", "");
        if (TextUtils.isEmpty(channel)) {
            if (callback != null) {
                callback.onInitFailed(-4, "初始化参数错误 , lg_app_channel = null");
            }
            LGBehaviourCheck.behaviour().error(BCError.Init.param("2001003"));
            return;
        }
        // Any channel other than "vapp" is only a warning, and init goes on.
        if (!"vapp".equals(channel)) {
            LGBehaviourCheck.behaviour().warning(BCError.Init.param("2001004"));
        }
        // A debug config is logged as an error but does not stop the flow.
        if (ConfigManager.AppConfig.isDebug()) {
            LGBehaviourCheck.behaviour().error(BCError.Init.param("2001007"));
        }
        //开始初始化流程
        initializing = true;
        // Only one pending callback can exist, because the initializing flag blocks a second call
        // from reaching here.
        pendingCallback = callback;
        startInitFlow(context);
    }

    /**
     * Steps run in the order chained, and success is reported only from the listener's onFinish. A
     * Throwable thrown while building or starting the flow maps to failure code -5 with the stack
     * trace logged.
     */
    private static synchronized void startInitFlow(Context context) {
        try {
            Log.e(LogUtils.COMMON_TAG, "VGameSDK start init");
            new FlowList()
                    .then(new InitStepFirst())
                    .then(new InitStepSecond())
                    .then(new InitStepThird())
                    .then(new InitStepFourth())
                    .then(new InitStepFifth())
                    .then(new InitStepSixth())
                    .then(new ApmInit())
                    .then(new InitStepEighth())
                    .then(new InitStepNinth())
                    .then(new InitStepTenth())
                    .then(new InitStepEleventh())
                    .then(new InitStepTwelfth())
                    .then(new InitStepThirteenth())
                    .then(new InitStepFourteenth())
                    .then(new InitStepFifteenth())
                    .then(new InitStepSixteenth())
                    .then(new InitStepSeventeenth())
                    .register(new FlowList.FlowListenerAdapter() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Posting keeps success callbacks on the main thread, and the AppLog
                            // ids are read at that moment.
                            MainThreadExecutor.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyInitSuccess(AppLog.getDid(), AppLog.getIid(), AppLog.getSsid(), AppLog.getUserUniqueID());
                                }
                            });
                        }
                    })
                    .start();
        } catch (Throwable e) {
            notifyInitFailed(-5, "初始化发生异常");
            LGBehaviourCheck.behaviour().error(BCError.Init.api("3001001", "初始化发生未知异常", "请将错误信息反馈给我们\n" + Log.getStackTraceString(e), ""));
        }
    }

    public static boolean isInitRequested() {
        return initRequested;
    }

    /**
     * Null is ignored. A listener added after a notification has already happened waits for the
     * next notify call.
     */
    public static synchronized void addInitCallback(LGSdkInitCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /**
     * Null ids become empty strings, so callbacks never receive null. The flags are set before any
     * callback runs, so a callback calling isInitSucceeded sees true; listeners are notified
     * before the pending callback.
     */
    public static synchronized void notifyInitSuccess(String deviceID, String installID, String ssID, String userUniqueID) {
        deviceID = deviceID == null ? "" : deviceID;
        installID = installID == null ? "" : installID;
        ssID = ssID == null ? "" : ssID;
        userUniqueID = userUniqueID == null ? "" : userUniqueID;
        initSucceeded = true;
        initializing = false;
        if (callbacks != null) {
            for (LGSdkInitCallback cb : callbacks) {
                if (cb != null) {
                    cb.onInitSuccess(deviceID, installID, ssID, userUniqueID);
                }
            }
            callbacks.clear();
        }
        if (pendingCallback != null) {
            pendingCallback.onInitSuccess(deviceID, installID, ssID, userUniqueID);
            pendingCallback = null;
        }
        Log.d(LogUtils.COMMON_TAG, "sdkInitSuccess");
    }

    /**
     * initSucceeded is left unchanged and initializing is cleared, so a later init call can retry.
     */
    public static synchronized void notifyInitFailed(int code, String reason) {
        reason = reason == null ? "" : reason;
        initializing = false;
        if (callbacks != null) {
            for (LGSdkInitCallback cb : callbacks) {
                if (cb != null) {
                    cb.onInitFailed(code, reason);
                }
            }
            callbacks.clear();
        }
        if (pendingCallback != null) {
            pendingCallback.onInitFailed(code, reason);
            pendingCallback = null;
        }
        Log.d(LogUtils.COMMON_TAG, "sdkInitFailed");
    }

    public static synchronized boolean isInitSucceeded() {
        return initSucceeded;
    }

    private static void logStartBehaviour() {
        LGBehaviourCheck.behaviour().error(BCError.Init.behavior("1001004"));
    }

    /**
     * Looks up the same behaviour entry that logStartBehaviour writes and deletes it only if it
     * exists.
     */
    private static void clearStartBehaviourLog() {
        BCLog bcLog = BCLog.find(BCError.Init.behavior("1001004"));
        if (bcLog != null) {
            LGBehaviourCheck.behaviour().deleteLog(bcLog.code);
        }
    }
}
