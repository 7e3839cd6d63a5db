/*
 * Looks up managers by a name string.
 */
package com.brimevex.mall.manager;

import android.content.Context;

/**
 * Hands out the app's managers by name ("UPDATE_MANAGER"); the Application implements it.
 */
public interface ManagerProvider {
    /**
     * Returns Object, so callers cast to the manager they asked for.
     */
    Object getManager(Context context, String name);
}
