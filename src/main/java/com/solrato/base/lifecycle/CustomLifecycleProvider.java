/*
 * Lets a page expose its lifecycle as an observable stream of its own event type.
 */
package com.solrato.base.lifecycle;

import io.reactivex.Observable;

/**
 * A page that tells its lifecycle as a stream of its own events (E).
 */
public interface CustomLifecycleProvider<E> {

    Observable<E> getCustomLifecycle();
}
