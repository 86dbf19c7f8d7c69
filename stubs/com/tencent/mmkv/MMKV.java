// Stand-in for MMKV (served, but its native library is built for Android only and can't load in
// the JVM): only what this app calls.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {
    private static String rootDir;

    /** Makes the store's folder under the app's files and returns its path. */
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }

    /** The folder set by initialize, or null before it. */
    public static String getRootDir() {
        return rootDir;
    }
}
