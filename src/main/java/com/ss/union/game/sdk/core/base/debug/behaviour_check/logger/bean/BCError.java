/*
 * Builds and caches error descriptions for the behaviour check. getInstance takes the detail and
 * solution from the caller when both are given. Otherwise it reads configuration through
 * BCConfigReader, trying the bare code, then the code plus the detail, then a per-module default,
 * and it reports the case that stays unresolved through BCErrorReporter. Each result is cached by
 * type, module, code and detail for the life of the process, and nothing is built while
 * environment checking is off. Nested per-module classes fix the type and the module and forward
 * to getInstance, and Ad.api first maps some known ad responses onto fixed codes.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.config.BCConfigReader;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.reporter.BCErrorReporter;
import com.ss.union.game.sdk.core.base.utils.SDKEngineUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日志上的错误描述
 */
public class BCError {
    private static final String KEY_ERROR = "error";
    private static final String KEY_GUIDE = "guide";
    private static final String KEY_GUIDE_UNITY = "guide_unity";
    private static final String KEY_BLOCK = "block";
    private static final String KEY_DOC = "doc";
    private static final String KEY_DEFAULT = "default";

    /**
     * Entries are never removed. Every access happens inside the synchronized getInstance, so the
     * map is guarded by the class lock.
     */
    private static Map<String, BCError> errorCache = new HashMap<>();

    public final String code;
    public final BCModuleEnum module;
    public final BCErrorType type;
    /**
     * detail, solution and doc are not final, and they hold the already resolved text: the
     * fallback strings are applied in getInstance before construction.
     */
    public String detail;

    public String solution;
    public String doc;
    public final boolean isUnknownIssue; // 是否是未知错误

    /**
     * Passes empty solution and doc, so the configuration lookup always runs.
     */
    public synchronized static BCError getInstance(BCErrorType type, BCModuleEnum moduleEnum, String code, String detail) {
        return getInstance(type, moduleEnum, code, detail, "", "");
    }

    public synchronized static BCError getInstance(BCErrorType type, BCModuleEnum moduleEnum, String code, String detail, String solution, String doc) {
        // Returns null in this case, and callers such as BCLogManager.warning and error have to
        // check for it.
        if (!ConfigManager.AppConfig.isOpenEnvCheck()) {
            return null;
        }

        // The parts are joined with "|", which no type key, module name or code holds, so each key
        // splits back one way. The solution and doc arguments are not part of the key, so the first
        // call's values win.
        String key = type.key + "|" + moduleEnum.moduleName + "|" + code + "|" + detail;
        BCError cacheError = errorCache.get(key);
        if (cacheError != null) {
            return cacheError;
        }

        String errorMessage = "";
        boolean isUnknownIssue = false;
        // With both given, the configuration is not read at all, and doc is kept exactly as
        // passed, even when it is empty.
        if (!TextUtils.isEmpty(detail) && !TextUtils.isEmpty(solution)) {
            // 解决方案和错误详情都已给出，则直接使用
            errorMessage = detail;
        } else {
            // 按部分信息，在配置中查找
            JSONObject json = BCConfigReader.read(type.key, moduleEnum.moduleName, code);
            if (json != null) {
                // 可以根据错误码匹配到配置
                errorMessage = optErrorMessage(json, detail);
                solution = optGuideMessage(json, solution);
                doc = optDocMessage(json, doc);
            } else {
                // 尝试根据错误码+错误信息匹配
                json = BCConfigReader.read(type.key, moduleEnum.moduleName, code + "_" + detail);
                if (json != null) {
                    errorMessage = optErrorMessage(json, detail);
                    solution = optGuideMessage(json, solution);
                    doc = optDocMessage(json, doc);
                } else {
                    // Marked unknown even when a default entry exists. The result is cached, so a
                    // given key is reported only once per process.
                    isUnknownIssue = true;

                    // 无法匹配，按默认处理
                    json = BCConfigReader.read(type.key, moduleEnum.moduleName, KEY_DEFAULT);
                    if (json == null) {
                        // 连默认配置也没有
                        solution = "";
                        doc = "";
                    } else {
                        // 返回自定义配置
                        errorMessage = optErrorMessage(json, detail);
                        solution = optGuideMessage(json, solution);
                        doc = optDocMessage(json, doc);
                    }
                }
            }
        }

        // 组合一个正式的描述信息咯
        String errorDesc = errorMessage;
        if (TextUtils.isEmpty(errorDesc)) {
            errorDesc = "未收录错误";
        }

        String description = solution;
        if (TextUtils.isEmpty(description)) {
            description = "请将错误信息提供给我们";
        }

        if (isUnknownIssue) {
            BCErrorReporter.report(type.key, moduleEnum.moduleName, code, detail);
        }

        // For example, with empty detail and solution and a config entry for the code holding
        // error "X" and guide "Y", the result has detail "X" and solution "Y".
        BCError result = new BCError(type, moduleEnum, code, errorDesc, description, doc, isUnknownIssue);
        errorCache.put(key, result);
        return result;
    }

    private static String optErrorMessage(JSONObject json, String error) {
        return TextUtils.isEmpty(error)
                ? json.optString(KEY_ERROR, "")
                : error;
    }

    /**
     * On a Unity engine guide_unity is tried first, and guide is used only when that one is
     * missing or empty. A caller's non-empty guide is returned unchanged.
     */
    private static String optGuideMessage(JSONObject json, String guide) {
        if (TextUtils.isEmpty(guide)) {
            if (SDKEngineUtils.isUnityEngine()) {
                guide = json.optString(KEY_GUIDE_UNITY, "");
            }

            if (TextUtils.isEmpty(guide)) {
                guide = json.optString(KEY_GUIDE, "");
            }
        }
        return guide;
    }

    private static String optDocMessage(JSONObject json, String doc) {
        return TextUtils.isEmpty(doc)
                ? json.optString(KEY_DOC, "")
                : doc;
    }

    private BCError(BCErrorType type, BCModuleEnum module, String code, String detail, String solution, String doc, boolean isUnknownIssue) {
        this.code = code;
        this.module = module;
        this.type = type;
        this.detail = detail;
        this.solution = solution;
        this.doc = doc;
        this.isUnknownIssue = isUnknownIssue;
    }

    @Override
    public String toString() {
        return "BehaviourCheckError{" +
                "type='" + type + '\'' +
                ", module='" + module + '\'' +
                ", code='" + code + '\'' +
                ", detail='" + detail + '\'' +
                ", solution='" + solution + '\'' +
                ", doc='" + doc + '\'' +
                '}';
    }

    /**
     * An exception while filling the object is swallowed, so the object may hold only the fields
     * put before it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.key);
            json.put("typeDesc", type.description);
            json.put("module", module.moduleName);
            json.put("code", code);
            json.put("detail", detail);
            json.put("solution", solution);
            json.put("doc", doc);
        } catch (Throwable t) {

        }
        return json;
    }

    public SpannableStringBuilder getTrace() {
        // 执行过的方法栈，暂未启用
        return null;
    }

    /**
     * 广告相关错误
     */
    public static class Ad {
        /**
         * Each helper forwards to getInstance with this class's module, and the one-argument forms
         * pass an empty detail, solution and doc, which forces the configuration lookup.
         */
        public static BCError behavior(String code) {
            return getInstance(BCErrorType.BEHAVIOR, BCModuleEnum.AD, code, "", "", "");
        }

        public static BCError behavior(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.BEHAVIOR, BCModuleEnum.AD, code, detail, solution, doc);
        }

        public static BCError param(String code) {
            return getInstance(BCErrorType.PARAM, BCModuleEnum.AD, code, "", "", "");
        }

        public static BCError param(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.PARAM, BCModuleEnum.AD, code, detail, solution, doc);
        }

        /**
         * Builds the key as code plus "_" plus detail. For example, code "402" with detail "no
         * watch ad" becomes code "3002001" with the solution cleared, so the configuration for
         * that code is used. The substring test also matches when "20005" or "20001" appears
         * anywhere in the key. The combined key, not the raw detail, is passed on as the detail.
         */
        public static BCError api(String code, String detail, String solution, String doc) {
            String key = code + "_" + detail;
            if ("402_close and no reward".equals(key)
                    || "402_no watch ad".equals(key)) {
                code = "3002001";
                solution = "";
            } else if (key.contains("20005")
                    || key.contains("20001")
                    || key.contains("暂无广告可用")) {
                code = "3002002";
                solution = "";
            } else if ("403_AdType is invalid".equals(key)) {
                code = "3002003";
                solution = "";
            } else if ("100_不是国内IP".equals(key)) {
                code = "3002004";
                solution = "";
            } else if ("-4_资源加载中，请稍后重试".equals(key)) {
                code = "3002005";
                solution = "";
            }
            return getInstance(BCErrorType.API, BCModuleEnum.AD, code, key, solution, doc);
        }

        public static BCError configuration(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.CONFIGURATION, BCModuleEnum.AD, code, detail, solution, doc);
        }

        public static BCError module(String code) {
            return getInstance(BCErrorType.MODULE, BCModuleEnum.AD, code, "", "", "");
        }

        public static BCError module(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.MODULE, BCModuleEnum.AD, code, detail, solution, doc);
        }

    }

    /**
     * 免账户支付
     */
    public static class NoAccountPay {
        /**
         * Same forwarding pattern with the no-account-pay module. This class has no one-argument
         * configuration overload.
         */
        public static BCError behavior(String code) {
            return getInstance(BCErrorType.BEHAVIOR, BCModuleEnum.NO_ACCOUNT_PAY, code, "", "", "");
        }

        public static BCError behavior(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.BEHAVIOR, BCModuleEnum.NO_ACCOUNT_PAY, code, detail, solution, doc);
        }

        public static BCError param(String code) {
            return getInstance(BCErrorType.PARAM, BCModuleEnum.NO_ACCOUNT_PAY, code, "", "", "");
        }

        public static BCError param(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.PARAM, BCModuleEnum.NO_ACCOUNT_PAY, code, detail, solution, doc);
        }

        public static BCError api(String code) {
            return getInstance(BCErrorType.API, BCModuleEnum.NO_ACCOUNT_PAY, code, "", "", "");
        }

        public static BCError api(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.API, BCModuleEnum.NO_ACCOUNT_PAY, code, detail, solution, doc);
        }

        public static BCError configuration(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.CONFIGURATION, BCModuleEnum.NO_ACCOUNT_PAY, code, detail, solution, doc);
        }

        public static BCError module(String code) {
            return getInstance(BCErrorType.MODULE, BCModuleEnum.NO_ACCOUNT_PAY, code, "", "", "");
        }

        public static BCError module(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.MODULE, BCModuleEnum.NO_ACCOUNT_PAY, code, detail, solution, doc);
        }

    }

    /**
     * 初始化相关错误
     */
    public static class Init {
        /**
         * Same forwarding pattern with the init module. Unlike the other classes, it also has a
         * one-argument configuration overload.
         */
        public static BCError behavior(String code) {
            return getInstance(BCErrorType.BEHAVIOR, BCModuleEnum.INIT, code, "", "", "");
        }

        public static BCError behavior(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.BEHAVIOR, BCModuleEnum.INIT, code, detail, solution, doc);
        }

        public static BCError param(String code) {
            return getInstance(BCErrorType.PARAM, BCModuleEnum.INIT, code, "", "", "");
        }

        public static BCError param(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.PARAM, BCModuleEnum.INIT, code, detail, solution, doc);
        }

        public static BCError api(String code) {
            return getInstance(BCErrorType.API, BCModuleEnum.INIT, code, "", "", "");
        }

        public static BCError api(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.API, BCModuleEnum.INIT, code, detail, solution, doc);
        }

        public static BCError configuration(String code) {
            return getInstance(BCErrorType.CONFIGURATION, BCModuleEnum.INIT, code, "", "", "");
        }

        public static BCError configuration(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.CONFIGURATION, BCModuleEnum.INIT, code, detail, solution, doc);
        }

        public static BCError module(String code) {
            return getInstance(BCErrorType.MODULE, BCModuleEnum.INIT, code, "", "", "");
        }

        public static BCError module(String code, String detail, String solution, String doc) {
            return getInstance(BCErrorType.MODULE, BCModuleEnum.INIT, code, detail, solution, doc);
        }
    }

}
