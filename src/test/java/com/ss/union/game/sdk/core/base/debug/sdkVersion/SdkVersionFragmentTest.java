/*
 * Checks the SDK version fragment end to end. After the provider and a game Activity start,
 * showFragment puts the version list over the Activity. Its close button then removes the view and
 * the fragment, while the Activity keeps running.
 */
package com.ss.union.game.sdk.core.base.debug.sdkVersion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.game.sdk.core.base.init.provider.SdkInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkVersionFragmentTest {

    @Test
    public void showsVersionsOverTheGameAndClosesOnItsButton() throws Exception {
        // Called here directly because the class has no setUp to reset the SDK's static state.
        SdkTestSupport.freshProcess();
        // Android creates the auto-init provider at app start; the game's Activity then comes up.
        Robolectric.setupContentProvider(SdkInitProvider.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // No Activity is passed in; the fragment's views turn up in the Activity started above.
        SdkVersionFragment.showFragment();

        TextView content = activity.findViewById(id(activity, "id_lg_fragment_sdk_version_content"));
        String text = content.getText().toString();
        assertTrue(text, text.startsWith("VGameSDK：1.4.6.0\n"));
        assertTrue(text, text.endsWith("\n滑块验证 SDK：1.1.1-alpha.0"));

        activity.findViewById(id(activity, "id_lg_fragment_sdk_version_close")).performClick();
        // Lets pending main-looper work run so the dismissal has taken effect before the checks.
        SdkTestSupport.idleMain();

        assertNull(activity.findViewById(id(activity, "id_lg_fragment_sdk_version_content")));
        assertNull(activity.getFragmentManager().findFragmentByTag(SdkVersionFragment.class.getName()));
        assertFalse(activity.isFinishing());
    }

    /**
     * Resolves a view id from its resource name in the app's package.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
