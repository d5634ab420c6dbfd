/*
 * Resolves resource ids at run time from names in the app's own package, with fallbacks when a
 * name is missing; the forms without a context argument depend on GlobalApplicationUtils being
 * initialised.
 */
package com.ss.union.game.sdk.common.util;

import android.content.Context;

/** Looks resources of the application's package up by name. */
public class ResourceUtils {

    public static int getIdentifier(String name, String type) {
        Context context = GlobalApplicationUtils.getContext();
        // getIdentifier returns 0 for an unknown name, so callers must check for 0 before using
        // the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name, String def) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? def : context.getString(id);
    }

    public static String getString(String name) {
        return getString(GlobalApplicationUtils.getContext(), name, "");
    }

    /** Pixel size of the dimen, 0 when missing. */
    public static int getDimen(String name) {
        int id = getIdentifier(name, "dimen");
        return id == 0 ? 0 : GlobalApplicationUtils.getContext().getResources().getDimensionPixelSize(id);
    }
}
