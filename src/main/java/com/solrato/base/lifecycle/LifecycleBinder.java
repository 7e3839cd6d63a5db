/*
 * Binds RxJava streams to a stream of MTActivityEvent lifecycle events. Both methods return null
 * when either stream is missing, so callers must check the result.
 */
package com.solrato.base.lifecycle;

import com.brimevex.mall.smart.lifecycle.LifecycleTransformer;
import com.report.MTActivityEvent;

import io.reactivex.Observable;

/**
 * Ties a stream to a page's lifecycle: it ends at the given event, or when the page is destroyed;
 * bound without an event, it starts when the page is left (destroyed). Without a lifecycle there is
 * nothing to bind to, and null is returned.
 */
public class LifecycleBinder {

    public static <T> Observable<T> bind(Observable<MTActivityEvent> lifecycle, MTActivityEvent event, Observable<T> source) {
        if (lifecycle == null || source == null) {
            return null;
        }
        // takeUntil completes the source on the first matching event; a null event matches
        // nothing, which leaves only DESTROY to end the source.
        return source.takeUntil(lifecycle.filter(e -> e == event || e == MTActivityEvent.DESTROY));
    }

    public static <T> Observable<T> bind(Observable<MTActivityEvent> lifecycle, Observable<T> source) {
        if (lifecycle == null || source == null) {
            return null;
        }
        // Only the lifecycle's DESTROY events are handed to the transformer.
        return Observable.wrap(new LifecycleTransformer<T>(lifecycle.filter(e -> e == MTActivityEvent.DESTROY)).delaySubscription(source));
    }
}
