/*
 * A prompt shown through OperationBuilder, with the callback set by show(). The close button, the
 * back key and the start button each dismiss it with back() and then report one outcome to the
 * callback. Start looks up the client app's launch intent. If found, it starts the app in a new
 * task and reports startVSuccess; if not found, it reports remindUpdateVApp. Close and back report
 * close.
 */
package com.ss.union.game.sdk.v.core.keepalive.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.mvp.BasePresenter;
import com.ss.union.game.sdk.common.util.AppUtils;
import com.ss.union.game.sdk.v.core.keepalive.VPackageUtils;

/**
 * Asks the user to start the client app, which is installed but not running.
 */
public class TryStartVFragment extends BaseFragment<TryStartVFragment.OnItemClick, BasePresenter> {

    /**
     * One of these is called after each dismissal, telling the caller how the prompt ended.
     */
    public interface OnItemClick {
        void close();

        void startVSuccess();

        /** The client app could not be launched. */
        void remindUpdateVApp();
    }

    private View closeButton;
    private View startButton;

    public static void show(OnItemClick onItemClick) {
        TryStartVFragment fragment = new TryStartVFragment();
        fragment.setCallback(onItemClick);
        new OperationBuilder(fragment).show();
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_try_start_v";
    }

    @Override
    protected boolean initArgument(Bundle arguments) {
        return true;
    }

    @Override
    protected void initView() {
        closeButton = findViewById("lg_try_start_v_close");
        startButton = findViewById("lg_try_start_v_start");
    }

    @Override
    protected void initListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVApp();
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
        close();
        // Returning true consumes the back key, so the prompt closes through close() and the
        // callback is told, as with the close button.
        return true;
    }

    private void close() {
        back();
        getCallback().close();
    }

    private void startVApp() {
        Activity activity = getActivity();
        Intent intent = AppUtils.getLaunchIntentForPackage(activity, VPackageUtils.getMmyPkg());
        if (intent != null) {
            // Opens the client app in a task of its own rather than on top of the game's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // In both branches the fragment is dismissed before the callback, so the callback runs
            // with this prompt already gone.
            back();
            getCallback().startVSuccess();
        } else {
            back();
            getCallback().remindUpdateVApp();
        }
    }
}
