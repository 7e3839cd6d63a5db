/*
 * An IMCallback base that holds whether the call was user-started. onLoading is an empty hook, and
 * dismissLoading calls LoadingUtils.dismiss without looking at running.
 */
package com.brinotia.imui.activity;

import com.brimevex.mall.utils.LoadingUtils;
import com.brinotia.im.callback.IMCallback;

/**
 * The chat's callback of an IM or API call. running: the call was started by the user and a
 * loading dialog may be up (dismissLoading closes it).
 */
public abstract class BaseCompletionListener<T> implements IMCallback<T> {
    protected final boolean running;

    public BaseCompletionListener(boolean running) {
        this.running = running;
    }

    /** The call is on its way. */
    public void onLoading() {
    }

    public static void dismissLoading() {
        LoadingUtils.dismiss();
    }
}
