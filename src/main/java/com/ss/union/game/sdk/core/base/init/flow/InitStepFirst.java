package com.ss.union.game.sdk.core.base.init.flow;

import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.common.util.flow.FlowItem;
import com.ss.union.game.sdk.core.applog.AppLogManager;

/**
 * Starts device registration, so the ids exist and the event header carries them.
 */
public class InitStepFirst extends FlowItem {

    @Override
    public void doIt() {
        // Runs synchronously, so the did, iid and oaid are in the event header before finish.
        AppLogManager.getInstance().init(GlobalApplicationUtils.getContext());
        finish();
    }

    @Override
    public String toString() {
        return "InitStepFirst";
    }
}
