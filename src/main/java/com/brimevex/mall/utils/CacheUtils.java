/*
 * Measures and empties the internal cache dir and, when it exists, the external one, and
 * separately ends the user's session and drops the stored profile and alias. getCacheSize and
 * clearCache both take their dirs from cacheDirs, so they always cover the same places. sizeOf and
 * delete walk a tree the same way, treating a null listFiles as a plain file.
 */
package com.brimevex.mall.utils;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.model.UserInfoModel;
import com.solrato.base.utils.SpUtils;

import java.io.File;

/**
 * The app's cache on the device (its cache dirs) and the data kept for the logged-in user.
 */
public class CacheUtils {

    private static final long MB = 1024 * 1024;

    /** The size of the cache dirs, in whole MB. */
    public static long getCacheSize() {
        long bytes = 0;
        for (File dir : cacheDirs()) {
            bytes += sizeOf(dir);
        }
        // Integer division drops the remainder: 1,572,864 bytes (1.5 MB) reports 1, and anything
        // under 1 MB reports 0.
        return bytes / MB;
    }

    /** Empties the cache dirs; true when everything in them was deleted. */
    public static boolean clearCache() {
        boolean cleared = true;
        for (File dir : cacheDirs()) {
            // The cache dirs themselves are kept and only their contents go; a dir that cannot be
            // listed is skipped.
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // &= keeps going after a failure so every child is tried, while a single false
                    // makes the whole result false.
                    cleared &= delete(child);
                }
            }
        }
        return cleared;
    }

    /** Ends the login and forgets the user's profile and IM alias. */
    public static void clearUserData() {
        LoginAndRefreshTokenModel.getInstance().logout();
        UserInfoModel.getInstance().setUserProfile(null);
        SpUtils.remove("user_alias");
    }

    /** The same as clearUserData, under the name the message tab calls. */
    public static void clear() {
        clearUserData();
    }

    private static File[] cacheDirs() {
        File external = MainApp.getContext().getExternalCacheDir();
        File internal = MainApp.getContext().getCacheDir();
        // getExternalCacheDir is null when that storage is unavailable, so only the internal dir
        // is then returned.
        return external == null ? new File[]{internal} : new File[]{internal, external};
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // A plain file, or a path that cannot be listed, counts by its length; File.length is 0
        // for a missing path.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /** Deletes a file or a dir with all it holds; true when it is gone. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are not checked here; a child left behind makes file.delete()
                // fail, and the exists check decides.
                delete(child);
            }
        }
        // A path that is already gone counts as deleted, so deleting twice still returns true.
        return file.delete() || !file.exists();
    }
}
