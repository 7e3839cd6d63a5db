package com.brimevex.mall.webview.process.action;

/**
 * 绑定微信: as "bind", with the bind-WeChat screen.
 */
public class BindWxActionProcessor extends BindActionProcessor {

    private static final int REQUEST_BIND_WX = 0x6b02;

    @Override
    public String action() {
        return "bindWx";
    }

    @Override
    protected String screen() {
        return "com.brimevex.mall.activity.BindWeChatAfterLoginActivity";
    }

    @Override
    protected int requestCode() {
        return REQUEST_BIND_WX;
    }
}
