package com.ss.union.game.sdk.core.base.init.flow;

import com.ss.union.game.sdk.common.util.flow.FlowItem;

/**
 * A slot of the init flow with no work in this SDK build.
 */
public class InitStepFifteenth extends FlowItem {

    @Override
    public void doIt() {
        // Finishes at once, so this slot adds no delay to the flow.
        finish();
    }

    @Override
    public String toString() {
        return "InitStepFifteenth";
    }
}
