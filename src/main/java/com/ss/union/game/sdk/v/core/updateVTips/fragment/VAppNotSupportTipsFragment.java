/*
 * A notice shown through OperationBuilder, with the callback set by show(); its only action is to
 * close. The close button and the back key both go through close(), which dismisses the fragment
 * with back() and then calls the callback's close().
 */
package com.ss.union.game.sdk.v.core.updateVTips.fragment;

import android.os.Bundle;
import android.view.View;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.mvp.BasePresenter;

/**
 * Tells the user that ads need the client app installed and up to date.
 */
public class VAppNotSupportTipsFragment extends BaseFragment<VAppNotSupportTipsFragment.OnItemClick, BasePresenter> {

    public interface OnItemClick {
        void close();
    }

    private View closeButton;

    public static void show(OnItemClick onItemClick) {
        VAppNotSupportTipsFragment fragment = new VAppNotSupportTipsFragment();
        fragment.setCallback(onItemClick);
        new OperationBuilder(fragment).show();
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_v_app_not_support_tips";
    }

    @Override
    protected boolean initArgument(Bundle arguments) {
        return true;
    }

    @Override
    protected void initView() {
        closeButton = findViewById("lg_v_app_not_support_close");
    }

    @Override
    protected void initListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected boolean onBackPressed() {
        // Returning true consumes the back key, so the callback still hears close, just as it does
        // for the button.
        close();
        return true;
    }

    private void close() {
        // back() runs first so the callback sees the notice already dismissed.
        back();
        getCallback().close();
    }
}
