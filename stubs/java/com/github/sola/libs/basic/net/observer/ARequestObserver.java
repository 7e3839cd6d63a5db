// Stand-in for the maker's sola net library (com.github.sola.libs.basic.net.observer): an Observer that hands on data and errors.
package com.github.sola.libs.basic.net.observer;

import android.util.Log;

import com.github.sola.libs.basic.net.error.NetError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ARequestObserver<T> implements Observer<T> {

    protected abstract void handleData(T data);

    // A NetError gives its own code; any other failure gives NetError.CODE_LOCAL.
    protected void handleError(String message, int code) {
        Log.w("ARequestObserver", "request failed: " + code + " " + message);
    }

    @Override
    public void onSubscribe(Disposable d) {
        onStart(d);
    }

    /** The request started; d cancels it. */
    protected void onStart(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        handleData(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof NetError) {
            handleError(e.getMessage(), ((NetError) e).getCode());
        } else {
            handleError(e.getMessage(), NetError.CODE_LOCAL);
        }
    }

    @Override
    public void onComplete() {
    }
}
