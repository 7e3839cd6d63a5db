/*
 * Every post goes through one serialized PublishSubject as a {tag, value} pair. Posting from
 * several threads is therefore safe and ordered, and a subscriber sees only the posts made after
 * it subscribed.
 */
package com.solrato.base.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Tagged app events over Rx: post(tag, value) reaches the subscribers of toObservable(tag, type)
 * whose type the value has.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object[]> mBus = PublishSubject.<Object[]>create().toSerialized();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(String tag, Object value) {
        mBus.onNext(new Object[]{tag, value});
    }

    public <T> Observable<T> toObservable(final String tag, final Class<T> type) {
        // A null value fails isInstance and a null tag never equals, so such posts reach nobody.
        return mBus.filter(event -> tag.equals(event[0]) && type.isInstance(event[1]))
                .map(event -> type.cast(event[1]));
    }
}
