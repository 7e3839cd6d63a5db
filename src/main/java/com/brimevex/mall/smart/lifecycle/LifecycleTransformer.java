/*
 * Binds any RxJava 2 stream type to a lifecycle Observable, so the stream stops once that
 * Observable signals. One instance can be passed to compose on an Observable, Flowable, Single,
 * Maybe or Completable. Each apply method adapts the shared lifecycle stream to the matching type
 * before joining it to the upstream. Equality and hashing follow the wrapped lifecycle stream, so
 * two transformers over the same Observable are interchangeable.
 */
package com.brimevex.mall.smart.lifecycle;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.functions.Function;

import java.util.concurrent.CancellationException;

import org.reactivestreams.Publisher;

public final class LifecycleTransformer<T>
        implements CompletableTransformer, FlowableTransformer<T, T>, MaybeTransformer<T, T>,
        ObservableTransformer<T, T>, SingleTransformer<T, T> {
    private final Observable<?> observable;
    /**
     * Shared by all instances and used only on the Completable path, where it turns any lifecycle
     * emission into a failing Completable.
     */
    private static final Function<Object, Completable> cancelFunction =
            o -> toCancellation(o);

    private static Completable toCancellation(Object ignore) throws Exception {
        return Completable.error(new CancellationException());
    }


    /**
     * Constructor for {@link LifecycleTransformer}.
     */
    public LifecycleTransformer(Observable<?> observable) {
        this.observable = NullChecks.requireNonNull(observable, "observable == null");
    }

    public ObservableSource<T> delaySubscription(Observable<T> tObservable) {
        // Holds off subscribing to the given stream until the lifecycle Observable emits or
        // completes, whereas the apply methods end streams on that signal.
        return tObservable.delaySubscription(observable);
    }

    @Override public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.takeUntil(observable);
    }

    @Override public Publisher<T> apply(Flowable<T> upstream) {
        // The lifecycle Observable has no backpressure, so LATEST keeps only the newest pending
        // lifecycle event if it has not been requested.
        Flowable<?> otherObservable = observable.toFlowable(BackpressureStrategy.LATEST);
        return upstream.takeUntil(otherObservable);
    }

    @Override public SingleSource<T> apply(Single<T> upstream) {
        // A Single cannot complete empty, so the first lifecycle item ends it with a
        // CancellationException; if the lifecycle completes without items, firstOrError turns that
        // into an error too.
        return upstream.takeUntil(observable.firstOrError());
    }

    @Override public MaybeSource<T> apply(Maybe<T> upstream) {
        return upstream.takeUntil(observable.firstElement());
    }

    @Override public CompletableSource apply(Completable upstream) {
        // Whichever source terminates first wins: the upstream finishing on its own, or the first
        // lifecycle item mapped to a CancellationException error.
        return Completable.ambArray(
                upstream,
                observable.flatMapCompletable(cancelFunction));
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LifecycleTransformer<?> that = (LifecycleTransformer<?>) o;

        return observable.equals(that.observable);
    }

    @Override public int hashCode() {
        return observable.hashCode();
    }

    @Override public String toString() {
        return "LifecycleTransformer{" + "observable=" + observable + '}';
    }
}
