/*
 * Connects the shake gesture to the router.
 */
package com.brimevex.mall.bridge;

import android.app.Activity;

import com.brimevex.mall.scheme.PageRouter;
import com.solrato.protocol.shake.ShakeProtocol;

/**
 * Shaking the device opens the feedback page, as the settings' feedback row does.
 */
public class ShakeProtocolImpl implements ShakeProtocol {

    @Override
    public void onShake(Activity activity) {
        // Uses the same route name as the settings row, so both reach the same page.
        PageRouter.page("feedback").navigate(activity);
    }
}
