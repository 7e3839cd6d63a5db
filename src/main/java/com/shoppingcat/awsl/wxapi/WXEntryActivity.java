/*
 * Receives WeChat's callbacks on the page that WeChat opens. The intent is handed to the shared
 * api with this activity as the handler, only authorization responses are forwarded to
 * WxAuthManager, and the activity finishes right afterwards.
 */
package com.shoppingcat.awsl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.utils.WeChatApiManager;
import com.brimevex.mall.wxapi.auth.WxAuthManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Where WeChat delivers its answers (<applicationId>.wxapi.WXEntryActivity): an authorization goes
 * to WxAuthManager. It shows nothing and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the existing instance is reused for a new callback, the intent arrives here rather
        // than in onCreate, and it is handled the same way.
        handle(intent);
    }

    private void handle(Intent intent) {
        // The static api is registered first while it is still null, so that handleIntent always
        // has an instance to call.
        if (WeChatApiManager.wxApi == null) {
            WeChatApiManager.registerWxApi(MainApp.getContext());
        }
        WeChatApiManager.wxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are dropped.
        if (resp instanceof SendAuth.Resp) {
            WxAuthManager.getInstance().onAuthResp((SendAuth.Resp) resp);
        }
    }
}
