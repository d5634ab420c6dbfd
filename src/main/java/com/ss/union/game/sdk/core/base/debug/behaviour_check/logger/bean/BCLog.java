/*
 * One behaviour-check entry that never changes once built. Normal and guide entries carry only a
 * module and a message. Warning and error entries copy the code, module and detail from a BCError
 * and keep the error itself, so find can later locate the entry in the manager's list.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean;

import com.ss.union.game.sdk.core.base.debug.behaviour_check.LGBehaviourCheck;

/**
 * 一条行为检测日志
 */
public class BCLog {
    public enum LogType {
        NORMAL, GUIDE, WARNING, ERROR
    }

    public final LogType type;
    /**
     * The error's code; empty for normal and guide logs.
     */
    public final String code;
    public final BCModuleEnum module;
    public final String message;
    public final BCError error;

    private BCLog(LogType type, String code, BCModuleEnum module, String message, BCError error) {
        this.type = type;
        this.code = code;
        this.module = module;
        this.message = message;
        this.error = error;
    }

    public static BCLog createNormal(BCModuleEnum module, String message) {
        // No code and no error: ignoring or deleting by code cannot tell these entries apart.
        return new BCLog(LogType.NORMAL, "", module, message, null);
    }

    public static BCLog createGuide(BCModuleEnum module, String message) {
        return new BCLog(LogType.GUIDE, "", module, message, null);
    }

    public static BCLog createWarning(BCError error) {
        return create(LogType.WARNING, error);
    }

    public static BCLog createError(BCError error) {
        return create(LogType.ERROR, error);
    }

    /**
     * A null error gives a null log, so the results of createWarning and createError must be
     * checked for null before they are added.
     */
    private static BCLog create(LogType type, BCError error) {
        if (error == null) {
            return null;
        }
        return new BCLog(type, error.code, error.module, error.detail, error);
    }

    /**
     * BCError instances are cached per key, so the same error is matched by identity.
     */
    public static BCLog find(BCError error) {
        if (error == null) {
            return null;
        }
        // Scans the list in order and returns the first entry that holds this exact instance.
        for (BCLog log : LGBehaviourCheck.behaviour().getLogs()) {
            if (log.error == error) {
                return log;
            }
        }
        return null;
    }
}
