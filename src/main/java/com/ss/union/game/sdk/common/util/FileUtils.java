package com.ss.union.game.sdk.common.util;

import java.io.File;

public class FileUtils {

    /** Creates the SDK's two folders under the application's files dir. */
    public static void init(String sdkDir, String sysDir) {
        File files = GlobalApplicationUtils.getContext().getFilesDir();
        // Existing folders are left as they are. A name containing '/' gives nested folders.
        new File(files, sdkDir).mkdirs();
        new File(files, sysDir).mkdirs();
    }
}
