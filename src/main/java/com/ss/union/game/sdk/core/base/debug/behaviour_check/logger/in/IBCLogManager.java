/*
 * Contract of the behaviour-check log store. Logs can be read in full or as errors only, added,
 * cleared, or deleted and ignored by code, and the four kinds of log can be recorded. Registered
 * LogListener objects hear about changes.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.in;

import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCLog;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCModuleEnum;

import java.util.List;

public interface IBCLogManager {
    List<BCLog> getLogs();

    List<BCLog> getErrorLogs();

    void changeLog();

    void clearAllLogs();

    void addLog(BCLog log);

    /**
     * The code is BCLog.code, and every normal and guide entry has the empty code.
     */
    void deleteLog(String code);

    void ignoreLog(String code);

    void normal(BCModuleEnum moduleEnum, String message);

    void guide(BCModuleEnum moduleEnum, String message);

    void warning(BCError error);

    void error(BCError error);

    void addLogListener(LogListener listener);

    void removeLogListener(LogListener listener);
}
