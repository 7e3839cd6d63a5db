/*
 * Posts an sms code request to one of two endpoints and hands the raw answer text to the caller's
 * listener. sendVerifyCode and sendLoginedVerifyCode differ only in the url and in which
 * RequestParamFactory builder makes the body. send performs the request for both and parses
 * nothing.
 */
package com.brimevex.mall.model;

import android.content.Context;

import com.brimevex.mall.listener.StringResponseListener;
import com.brimevex.mall.utils.AppUrlConfig;
import com.brimevex.mall.utils.RequestParamFactory;
import com.socks.okhttp.plus.b.a_2;
import com.socks.okhttp.plus.b_2;
import com.socks.okhttp.plus.c.c_2;

/**
 * Sends sms codes: for a login (no account yet) and, with an intent (2: bind the number), for the
 * logged-in user. The captcha and its token are those of a picture check, empty when none was
 * asked for. The answer (SendIdentifyingCodeResponse) is handed on as text.
 */
public class SendIdentifyingCodeModel {

    /**
     * Holder class: the instance is created on the first getInstance call, and the private
     * constructor keeps it the only one.
     */
    private static final class SingletonHolder {
        private static final SendIdentifyingCodeModel INSTANCE = new SendIdentifyingCodeModel();
    }

    public static SendIdentifyingCodeModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SendIdentifyingCodeModel() {
    }

    public void sendVerifyCode(Context context, StringResponseListener listener, String captcha, String mobile, String token) {
        send(context, listener, AppUrlConfig.Api.SEND_CODE, RequestParamFactory.captchaRequestJson(captcha, mobile, token));
    }

    public void sendLoginedVerifyCode(Context context, StringResponseListener listener, String captcha, String mobile, int intent, String token) {
        send(context, listener, AppUrlConfig.Api.SEND_LOGINED_CODE, RequestParamFactory.captchaJson(captcha, mobile, intent, token));
    }

    private void send(Context context, final StringResponseListener listener, String url, String json) {
        b_2.e()
                .a(url)
                .b(json)
                .a(context)
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // Both callbacks call the listener without a null check, so callers must
                        // pass one. Parsing the text, such as its code and message, is left to
                        // them.
                        listener.onSuccess(statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        listener.onFailure(t);
                    }
                });
    }
}
