// Stand-in for the maker's cache library (com.solrato.cache): where files are cached on the device.
package com.solrato.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirUtils {

    /**
     * The app's external cache dir when external storage is mounted, else its internal cache dir.
     */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }

    /** The same dir, under the names the callers use. */
    public static String getCachePath(Context context) {
        return getDiskCacheDir(context);
    }

    /** Where the app caches downloaded files. */
    public static String getCacheDirPath(Context context) {
        return getDiskCacheDir(context);
    }
}
