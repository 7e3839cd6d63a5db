/*
 * Answers the push SDK's request for the alias from the app's stored preferences.
 */
package com.brimevex.mall.agreement;

import com.brinotia.innotechpush.PushHostConfig;
import com.solrato.base.utils.SpUtils;

/**
 * The app's side of the push SDK: the alias of the logged-in user, kept at login ("user_alias")
 * and removed at logout, so pushes reach that user after a restart too.
 */
class PushHostProvider implements PushHostConfig.PushHost {

    @Override
    public String getAlias() {
        // Read on every call, so a login or logout counts from the next request. Nothing stored
        // gives the default.
        return SpUtils.getString("user_alias", "");
    }
}
