/*
 * Null guard that returns its argument, so the check can sit inline in an assignment.
 */
package com.brimevex.mall.smart.lifecycle;

final class NullChecks {

    static <T> T requireNonNull(T t, String message) {
        if (t == null) {
            throw new NullPointerException(message);
        }
        return t;
    }
}
