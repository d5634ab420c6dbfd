package com.ss.union.game.sdk.common.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.ss.union.game.sdk.common.util.ActivityUtils;

/** Shows a {@link BaseFragment} over the top activity's content. */
public class OperationBuilder {
    private final BaseFragment fragment;
    private Animation animation = Animation.DEFAULT;

    public OperationBuilder(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public OperationBuilder animation(Animation animation) {
        this.animation = animation;
        return this;
    }

    /** Adds the fragment and runs the transaction now; nothing when there is no top activity. */
    public void show() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) {
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Any value other than NONE fades.
        if (animation != Animation.NONE) {
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        }
        // The fragment goes over android.R.id.content, tagged with its class name, so
        // findFragmentByTag with that name finds it.
        transaction.add(android.R.id.content, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
        // This runs the transaction at once, so the fragment is attached when show() returns. It
        // must be called on the main thread.
        manager.executePendingTransactions();
    }

    public enum Animation {
        NONE,
        /** A plain fade in and out. */
        DEFAULT
    }
}
