/*
 * Modules a behaviour-check log belongs to, each with a lowercase id.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean;

public enum BCModuleEnum {
    INIT("init"),
    AD("ad"),
    NO_ACCOUNT_PAY("no_account_pay");

    public final String moduleName;

    BCModuleEnum(String moduleName) {
        this.moduleName = moduleName;
    }
}
