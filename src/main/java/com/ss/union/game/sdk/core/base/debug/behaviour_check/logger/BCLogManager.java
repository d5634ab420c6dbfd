/*
 * Keeps an in-memory list of behaviour-check log entries and tells registered listeners about
 * every change. Entries come in through normal, guide, warning and error, which wrap a message or
 * a BCError into a BCLog and pass it to addLog. deleteLog and ignoreLog remove entries by code,
 * and ignoreLog also stores the code in preferences so that later warnings with that code are
 * dropped. One lazily created instance holds all the state. Both its construction and clearAllLogs
 * fill the list again with introductory entries about the SDK version and the detected components.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.logger;

import android.text.TextUtils;

import com.ss.union.game.sdk.common.util.SPUtils;
import com.ss.union.game.sdk.core.BuildInfo;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCLog;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCModuleEnum;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.in.IBCLogManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.in.LogListener;
import com.ss.union.game.sdk.core.base.utils.ModuleUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 行为检测的日志搜集处理
 */
public class BCLogManager implements IBCLogManager {
    /**
     * Listeners are called in the order they were added. The same listener can be registered
     * twice, and it is then called twice.
     */
    private List<LogListener> listeners = new ArrayList<>();
    private List<BCLog> logs = new ArrayList<>();

    /**
     * initLogs runs before any listener can be registered, so the first introductory entries
     * produce no callbacks.
     */
    private BCLogManager() {
        initLogs();
    }

    /**
     * The holder class is only loaded on the first getInstance call, so the instance and its
     * introductory logs are created lazily, with the JVM guarding the initialisation.
     */
    private static class SingletonHolder {
        private static final BCLogManager instance = new BCLogManager();
    }

    public static BCLogManager getInstance() {
        return BCLogManager.SingletonHolder.instance;
    }

    /**
     * Returns the live list, not a snapshot, so any change a caller makes to it is invisible to
     * listeners.
     */
    @Override
    public List<BCLog> getLogs() {
        return logs;
    }

    /**
     * Builds a new list on each call that holds only the entries whose error field is set, in the
     * order they were added.
     */
    @Override
    public List<BCLog> getErrorLogs() {
        List<BCLog> errorLogs = new ArrayList<>();
        for (BCLog log : logs) {
            if (log.error != null) {
                errorLogs.add(log);
            }
        }
        return errorLogs;
    }

    /**
     * Only fires onLogChanged and leaves the list untouched, for callers that have changed an
     * entry's content in place.
     */
    @Override
    public void changeLog() {
        for (LogListener listener : listeners) {
            listener.onLogChanged();
        }
    }

    /**
     * The order matters: listeners get onLogsCleared first, and then an onLogAdded for each
     * introductory entry that initLogs adds back through addLog.
     */
    @Override
    public void clearAllLogs() {
        logs.clear();

        for (LogListener listener : listeners) {
            listener.onLogsCleared();
        }

        initLogs();
    }

    @Override
    public void addLog(BCLog log) {
        if (log == null) {
            return;
        }

        // 已经忽略的告警，不再记录
        if (log.type == BCLog.LogType.WARNING
                && SPUtils.getInstance("behaviour_check").getBoolean(log.code, false)) {
            return;
        }

        logs.add(log);

        for (LogListener listener : listeners) {
            listener.onLogAdded(log);
        }
    }

    /**
     * Removes only the first entry whose code matches. Listeners get onLogDeleted even when no
     * entry matched.
     */
    @Override
    public void deleteLog(String code) {
        if (TextUtils.isEmpty(code) || logs == null || logs.size() <= 0) {
            return;
        }

        Iterator<BCLog> iterator = logs.iterator();
        while (iterator.hasNext()) {
            BCLog log = iterator.next();
            if (code.equals(log.code)) {
                iterator.remove();
                break;
            }
        }

        for (LogListener listener : listeners) {
            listener.onLogDeleted(code);
        }
    }

    @Override
    public void ignoreLog(String code) {
        // When the list is empty, the method returns before persisting, so the code is not ignored
        // for the future either.
        if (TextUtils.isEmpty(code) || logs == null || logs.size() <= 0) {
            return;
        }

        // 永久保存
        SPUtils.getInstance("behaviour_check")
                .put(code, true);

        Iterator<BCLog> iterator = logs.iterator();
        while (iterator.hasNext()) {
            BCLog log = iterator.next();
            if (code.equals(log.code)) {
                iterator.remove();
                break;
            }
        }

        for (LogListener listener : listeners) {
            listener.onLogDeleted(code);
        }
    }

    @Override
    public void normal(BCModuleEnum moduleEnum, String message) {
        addLog(BCLog.createNormal(moduleEnum, message));
    }

    @Override
    public void guide(BCModuleEnum moduleEnum, String message) {
        addLog(BCLog.createGuide(moduleEnum, message));
    }

    /**
     * BCError.getInstance returns null while environment checking is off, so this guard quietly
     * drops those warnings.
     */
    @Override
    public void warning(BCError error) {
        if (error == null) {
            return;
        }

        addLog(BCLog.createWarning(error));
    }

    @Override
    public void error(BCError error) {
        if (error == null) {
            return;
        }

        addLog(BCLog.createError(error));
    }

    @Override
    public void addLogListener(LogListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLogListener(LogListener listener) {
        listeners.remove(listener);
    }

    /**
     * 日志初始化，展示一些环境配置信息
     */
    private void initLogs() {
        // These entries are guide and normal types, so the ignored-warning filter in addLog never
        // removes them.
        guide(BCModuleEnum.INIT, "欢迎使用检测工具，点击【打开详情】发现更多功能。");
        // The version is the build constant, not read at runtime.
        normal(BCModuleEnum.INIT, "当前SDK版本：" + BuildInfo.VERSION_CODE);
        normal(BCModuleEnum.INIT, buildComponentsInfo());
    }

    /**
     * With only the core component present the result is the header line followed by " ⊙ 核心组件\n".
     * The account line, added last, gets no trailing newline.
     */
    private String buildComponentsInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("您已接入以下组件：").append("\n");

        builder.append(" ⊙ ").append("核心组件").append("\n");

        if (ModuleUtils.hasAdModule()) {
            builder.append(" ⊙ ").append("广告组件").append("\n");
        }
        if (ModuleUtils.hasPayModule()) {
            builder.append(" ⊙ ").append("支付组件").append("\n");
        }
        if (ModuleUtils.hasBuyoutModule()) {
            builder.append(" ⊙ ").append("买断制组件").append("\n");
        }
        if (ModuleUtils.hasAccountModule()) {
            builder.append(" ⊙ ").append("账户组件");
        }

        return builder.toString();
    }
}
