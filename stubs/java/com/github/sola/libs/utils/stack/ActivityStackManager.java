// Stand-in for the maker's sola utils library (com.github.sola.libs.utils.stack): the stack of the app's live activities,
// which the app's ActivityStackUtils keeps.
package com.github.sola.libs.utils.stack;

import android.app.Activity;

import com.brimevex.mall.utils.ActivityStackUtils;

public class ActivityStackManager {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public Activity getTopActivity() {
        return ActivityStackUtils.getTopActivity();
    }
}
