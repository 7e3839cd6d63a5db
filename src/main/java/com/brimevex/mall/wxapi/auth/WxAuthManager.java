/*
 * The single shared instance keeps the success and failure consumers of the pending request, and
 * WeChatApiManager keeps its random state. login fills both and sends a SendAuth request.
 * onAuthResp checks the answer against the stored state and, when it matches, bind sends the code
 * to the server. succeed and fail copy the consumer, clear all pending state and only then call
 * it, so a request is finished at most once.
 */
package com.brimevex.mall.wxapi.auth;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.entity.response.RewardCoinsResponse;
import com.brimevex.mall.utils.AppUrlConfig;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.WeChatApiManager;
import com.github.sola.libs.basic.net.error.NetError;
import com.github.sola.libs.basic.net.error.b_2;
import com.socks.okhttp.plus.c.c_2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.util.UUID;

import io.reactivex.functions.Consumer;

/**
 * Binds the user's WeChat account: asks WeChat for an authorization (SendAuth), whose answer
 * WeChat delivers to WXEntryActivity, and sends the code to the bind API. One request at a time:
 * its state ties the answer to it.
 */
public class WxAuthManager {

    private static final WxAuthManager INSTANCE = new WxAuthManager();

    /**
     * Non-null only while a request is pending; onAuthResp uses mOnSuccess as that flag.
     */
    private Consumer<RewardCoinsResponse> mOnSuccess;
    private Consumer<b_2> mOnFailure;

    public static WxAuthManager getInstance() {
        return INSTANCE;
    }

    public void login(Consumer<RewardCoinsResponse> onSuccess, Consumer<b_2> onFailure) {
        // The API is registered with the app context on first use.
        if (WeChatApiManager.wxApi == null) {
            WeChatApiManager.registerWxApi(MainApp.getContext());
        }
        // A new login replaces any pending consumers and, below, the stored state.
        mOnSuccess = onSuccess;
        mOnFailure = onFailure;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A fresh random state for each request; WeChat returns it in the response, where
        // onAuthResp compares it with the stored one.
        req.state = UUID.randomUUID().toString();
        WeChatApiManager.setWxState(req.state);
        if (!WeChatApiManager.wxApi.isWXAppInstalled()) {
            // WeChat may still answer (WXEntryActivity); until then the request waits.
            return;
        }
        // A false from sendReq fails the request at once with CODE_LOCAL.
        if (!WeChatApiManager.wxApi.sendReq(req)) {
            fail(new b_2(NetError.CODE_LOCAL, "微信授权失败"));
        }
    }

    /** WeChat's answer to an authorization (from WXEntryActivity). */
    public void onAuthResp(SendAuth.Resp resp) {
        // With no pending request, because it already finished or never started, the answer is
        // ignored.
        if (mOnSuccess == null) {
            return;
        }
        // Fails on any code other than ERR_OK, a user cancel included, and on a state that is
        // missing or differs from the one login stored.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || resp.state == null
                || !resp.state.equals(WeChatApiManager.getWxState())) {
            // WeChat's error code becomes the b_2 code, and a null errStr gets the default text.
            fail(new b_2(resp.errCode, resp.errStr == null ? "微信授权失败" : resp.errStr));
            return;
        }
        bind(resp.code);
    }

    private void bind(String code) {
        // JSONObject.put declares the checked JSONException, which is why the put is wrapped even
        // for a string value.
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
        } catch (Exception ignore) {
            // a string value always goes in
        }
        com.socks.okhttp.plus.b_2.e()
                .a(AppUrlConfig.Api.BIND_WECHAT)
                .b(body.toString())
                .a(MainApp.getContext())
                .a(new com.socks.okhttp.plus.b.a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // Server code 0 is success. Any other code fails with the server's
                        // message, and a body that does not parse fails with CODE_LOCAL and the
                        // raw body.
                        RewardCoinsResponse answer = JsonUtils.fromJson(response, RewardCoinsResponse.class);
                        if (answer != null && answer.getCode() == 0) {
                            succeed(answer);
                        } else {
                            fail(new b_2(answer == null ? NetError.CODE_LOCAL : answer.getCode(),
                                    answer == null ? response : answer.getMessage()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A transport failure uses CODE_LOCAL with the throwable's message.
                        fail(new b_2(NetError.CODE_LOCAL, t.getMessage()));
                    }
                });
    }

    private void succeed(RewardCoinsResponse answer) {
        // Copied first because clear nulls the field.
        Consumer<RewardCoinsResponse> onSuccess = mOnSuccess;
        clear();
        try {
            onSuccess.accept(answer);
        } catch (Exception e) {
            // Any exception from the consumer is rethrown wrapped in IllegalStateException, after
            // the pending state is already cleared.
            throw new IllegalStateException(e);
        }
    }

    private void fail(b_2 error) {
        Consumer<b_2> onFailure = mOnFailure;
        clear();
        try {
            onFailure.accept(error);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void clear() {
        mOnSuccess = null;
        mOnFailure = null;
        // Together with the nulled consumers, this makes a late answer to a finished request be
        // ignored.
        WeChatApiManager.setWxState(null);
    }
}
