/*
 * Error categories: key is a short lowercase id, and description is a readable Chinese label.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean;

public enum BCErrorType {
    BEHAVIOR("behavior", "行为错误"),
    PARAM("param", "参数错误"),
    API("api", "接口错误"),
    CONFIGURATION("configuration", "配置错误"),
    MODULE("module", "模块错误");

    public final String key;
    public final String description;

    BCErrorType(String key, String description) {
        this.key = key;
        this.description = description;
    }
}
