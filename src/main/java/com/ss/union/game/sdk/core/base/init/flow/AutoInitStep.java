/*
 * Flow step that runs the core SDK init with the context it was built with.
 */
package com.ss.union.game.sdk.core.base.init.flow;

import android.content.Context;

import com.ss.union.game.sdk.common.util.flow.FlowItem;
import com.ss.union.game.sdk.core.base.init.GameSdkCoreInit;

public class AutoInitStep extends FlowItem {
    private final Context context;

    public AutoInitStep(Context context) {
        this.context = context;
    }

    @Override
    public void doIt() {
        GameSdkCoreInit.init(context);
        // Called only after init returns, so the step counts as done once the core init has
        // finished.
        finish();
    }

    @Override
    public String toString() {
        return "AutoInitStep";
    }
}
