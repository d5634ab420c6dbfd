package com.ss.union.game.sdk.core.browser;

import android.app.Activity;
import android.content.Intent;

/**
 * Gets the results of activities that a page in BrowserView started for a result.
 */
public interface ActivityResultHandler {
    /**
     * requestCode and resultCode are as Android delivered them to the browser's fragment.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
