/*
 * Init flow step that has VPackageUtils set up its package data from the application context.
 */
package com.ss.union.game.sdk.core.base.init.flow;

import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.common.util.flow.FlowItem;
import com.ss.union.game.sdk.v.core.keepalive.VPackageUtils;

/**
 * Finds which installed client app the SDK talks to.
 */
public class InitStepSecond extends FlowItem {

    @Override
    public void doIt() {
        VPackageUtils.initMmyPkg(GlobalApplicationUtils.getContext());
        // Reached only after initMmyPkg returns, so the step ends after that setup.
        finish();
    }

    @Override
    public String toString() {
        return "InitStepSecond";
    }
}
