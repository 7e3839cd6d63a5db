/*
 * Implements the CPC ad manager's video listener for one page request: it keeps the page's
 * callback name and an answer consumer, and when the ad fails it passes both, with an
 * AdActionEntity of code -1 and the reason, to that consumer.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.entity.webview.AdActionEntity;
import com.brimevex.mall.utils.LogUtils;
import com.solrato.middle.libs.cpc.CpcAdManager;

import io.reactivex.functions.BiConsumer;

/**
 * Hands how a rewarded video ad (adAction "openRewardedVideoAD") went back to the page that asked:
 * the answer {code: -1, msg: reason} goes through the consumer to the page's callback.
 */
public class CpcAdVideoListener implements CpcAdManager.VideoListener {

    private final String mCallback;
    private final BiConsumer<String, Object> mAnswer;

    public CpcAdVideoListener(String callback, BiConsumer<String, Object> answer) {
        mCallback = callback;
        mAnswer = answer;
    }

    @Override
    public void onAdFailed(String reason) {
        // BiConsumer.accept can throw a checked Exception, so a failed answer is only logged and
        // never reaches the ad manager.
        try {
            mAnswer.accept(mCallback, new AdActionEntity(-1, reason));
        } catch (Exception e) {
            LogUtils.e("CpcAdVideoListener", "answer failed: " + e);
        }
    }
}
