package com.ss.union.game.sdk.core.base.debug.behaviour_check.config;

import com.ss.union.game.sdk.common.util.AssetsUtils;
import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;

import org.json.JSONObject;

/**
 * Reads the behaviour-check texts from the asset lg_behaviour_check.json, shaped
 * {type: {module: {code: {error, guide, guide_unity, doc}}}}.
 */
public class BCConfigReader {
    private static final String FILE_NAME = "lg_behaviour_check.json";

    /**
     * Read on first use and kept; an unreadable file is kept as empty.
     */
    private static JSONObject config;

    /**
     * Returns null when the type, module or code is missing from the file. The method is
     * synchronized so the file is loaded only once.
     */
    public static synchronized JSONObject read(String typeKey, String moduleName, String code) {
        if (config == null) {
            try {
                config = new JSONObject(AssetsUtils.readFromAssets(GlobalApplicationUtils.getContext(), FILE_NAME));
            } catch (Throwable e) {
                config = new JSONObject();
            }
        }
        JSONObject type = config.optJSONObject(typeKey);
        JSONObject module = type == null ? null : type.optJSONObject(moduleName);
        return module == null ? null : module.optJSONObject(code);
    }
}
