// Stand-in for the Brinotia IM SDK (com.brinotia.im.callback): the result of an IM call.
package com.brinotia.im.callback;

public interface IMCallback<T> {
    void onSuccess(T result);

    void onFail(int errCode, String errMessage);
}
