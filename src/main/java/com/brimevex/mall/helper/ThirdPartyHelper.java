/*
 * Registers, once per application context, a receiver that answers WeChat's refresh broadcast by
 * registering the app with WeChat again through WeChatApiManager. init is synchronized on the
 * singleton and remembers the context it registered on, so repeated calls add no second receiver.
 */
package com.brimevex.mall.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.utils.WeChatApiManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

/**
 * Keeps the app known to the third-party apps it works with. WeChat forgets registered apps when
 * it restarts and then broadcasts ACTION_REFRESH_WXAPP: the app registers again, so WeChat login
 * and sharing keep working.
 */
public class ThirdPartyHelper {

    private static final ThirdPartyHelper sInstance = new ThirdPartyHelper();

    /**
     * Null until init first finds a context; a later call with the same context returns early.
     */
    private Context mRegisteredContext;

    public static ThirdPartyHelper getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        Context context = MainApp.getContext();
        // A null context leaves nothing registered, so a later init can still register.
        if (context == null || context == mRegisteredContext) {
            return;
        }
        mRegisteredContext = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WeChatApiManager.registerWxApi(context.getApplicationContext());
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }
}
