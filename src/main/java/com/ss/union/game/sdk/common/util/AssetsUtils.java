/*
 * Reads a bundled asset fully into a string.
 */
package com.ss.union.game.sdk.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {

    /** The whole asset as UTF-8 text. */
    public static String readFromAssets(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        // The finally closes the asset stream whether the copy finishes or throws; a missing asset
        // throws from open before this point, so there is nothing to close then.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
