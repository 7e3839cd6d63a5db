// Stand-in for the maker's base library (com.tujin.base.net): an Observer that hands on each answer.
package com.tujin.base.net;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {

    public void onDataNext(T data) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onDataNext(t);
    }

    @Override
    public void onError(Throwable e) {
        Log.w("BaseObserver", "request failed: " + e);
    }

    @Override
    public void onComplete() {
    }
}
