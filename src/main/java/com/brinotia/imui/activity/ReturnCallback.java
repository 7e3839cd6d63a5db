/*
 * A single-result callback used by the presenter's fetches.
 */
package com.brinotia.imui.activity;

/**
 * Hands on what a presenter call brought (null when it brought nothing).
 */
public interface ReturnCallback<T> {
    void call(T t);
}
