/*
 * How the rating dialog ended: sent, closed or failed.
 */
package com.brimevex.mall.im.evaluate;

public interface EvaluateCallback {
    void onSuccess(boolean needToContact, EvaluateSubmit evaluateSubmit);

    void onCancel();

    void onError(String errMsg);
}
