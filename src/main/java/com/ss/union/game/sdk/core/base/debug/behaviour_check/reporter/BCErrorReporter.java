package com.ss.union.game.sdk.core.base.debug.behaviour_check.reporter;

import com.ss.union.game.sdk.core.base.event.PageStater;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports behaviour-check errors that the config does not know.
 */
public class BCErrorReporter {

    /**
     * Sent as one event with page "behaviour_check" and event "unknown_issue", carrying the four
     * fields as JSON text in value.
     */
    public static void report(String typeKey, String moduleName, String code, String detail) {
        JSONObject value = new JSONObject();
        try {
            value.put("type", typeKey);
            value.put("module", moduleName);
            value.put("code", code);
            // A null detail leaves the key out, because JSONObject.put removes a key set to null.
            value.put("detail", detail);
        } catch (JSONException e) {
            // Keys are fixed and non-null: put does not fail here.
        }
        PageStater.V1.onEvent("behaviour_check", "unknown_issue", value.toString());
    }
}
