package com.ss.union.game.sdk.common.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.union.game.sdk.common.mvp.BasePresenter;
import com.ss.union.game.sdk.common.util.ResourceUtils;

/**
 * A screen shown over the activity's content: its layout is found by name, its root takes all
 * touches, and a back key goes to {@link #onBackPressed()} first (when that returns false, the
 * screen closes).
 */
public abstract class BaseFragment<C, P extends BasePresenter> extends Fragment {
    private View rootView;
    private C callback;

    protected abstract String getLayoutId();

    /** False closes the screen before any view set-up. */
    protected abstract boolean initArgument(Bundle arguments);

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name in the application's package. An unknown name gives id
        // 0, and inflate then throws.
        rootView = inflater.inflate(ResourceUtils.getIdentifier(getLayoutId(), "layout"), container, false);
        // A clickable root takes every touch, so views of the activity underneath get none.
        rootView.setClickable(true);
        rootView.setFocusableInTouchMode(true);
        // The root must hold focus, or the key listener below never receives the back key.
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    // Other keys go on to normal handling.
                    return false;
                }
                // Only the key release acts. The down event is still consumed, so the activity
                // never sees a back press.
                if (event.getAction() == KeyEvent.ACTION_UP && !onBackPressed()) {
                    back();
                }
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is null when no arguments were set. On false the four init steps are
        // skipped.
        if (!initArgument(getArguments())) {
            back();
            return;
        }
        initView();
        initListener();
        initData();
        loadData();
    }

    /** The view of that id name in this screen, or null. */
    protected View findViewById(String idName) {
        int id = ResourceUtils.getIdentifier(idName, "id");
        return rootView == null || id == 0 ? null : rootView.findViewById(id);
    }

    /** Removes this screen; nothing when it is not added. */
    protected void back() {
        FragmentManager manager = getFragmentManager();
        // Calling back() twice, or before the screen is added, does nothing.
        // commitAllowingStateLoss does not throw after the activity has saved its state.
        if (manager != null && isAdded()) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Return true to keep the screen open on a back key.
     */
    protected boolean onBackPressed() {
        return false;
    }

    public void setCallback(C callback) {
        this.callback = callback;
    }

    public C getCallback() {
        return callback;
    }
}
