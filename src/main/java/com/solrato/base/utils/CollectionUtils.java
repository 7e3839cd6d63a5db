/*
 * Null-safe emptiness checks for collections, maps and arrays, plus an element-by-element equality
 * test for two collections.
 */
package com.solrato.base.utils;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Same size and equal elements in the same order; two empty (or null) lists are equal.
     */
    public static boolean isEqual(Collection<?> a, Collection<?> b) {
        // Null counts as empty, so null and [] are equal while null and [1] are not.
        if (isEmpty(a) || isEmpty(b)) {
            return isEmpty(a) && isEmpty(b);
        }
        if (a.size() != b.size()) {
            return false;
        }
        java.util.Iterator<?> ia = a.iterator();
        java.util.Iterator<?> ib = b.iterator();
        // The sizes already match, so ib has an element for each one in ia; [1, null] and [1,
        // null] compare equal.
        while (ia.hasNext()) {
            Object x = ia.next();
            Object y = ib.next();
            if (x == null ? y != null : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }
}
