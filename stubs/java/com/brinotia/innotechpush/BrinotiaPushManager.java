// Stand-in for the maker's push SDK (com.brinotia.innotechpush, a host service): no push server is reached.
package com.brinotia.innotechpush;

import android.app.Application;
import android.text.TextUtils;

public class BrinotiaPushManager {
    private static final BrinotiaPushManager INSTANCE = new BrinotiaPushManager();

    // The small icon of the SDK's notifications.
    public static int pushIcon;

    private volatile Application mApplication;

    public static BrinotiaPushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK: later pushes are addressed to the host's alias (the registration with the
     * push server is not made here).
     */
    public void initPushSDK(Application application) {
        mApplication = application;
        PushHostConfig.PushHost host = PushHostConfig.getPushHost();
        if (host != null && !TextUtils.isEmpty(host.getAlias())) {
            BrinotiaPushMethod.setAlias(host.getAlias());
        }
    }

    public void terminate() {
        mApplication = null;
    }
}
