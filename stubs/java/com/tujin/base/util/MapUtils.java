// Stand-in for the maker's tujin base library (com.tujin.base.util): null-safe map writes.
package com.tujin.base.util;

import java.util.Map;

public class MapUtils {

    /**
     * Puts the value only when the map, the key and the value are all non-null, so a null value
     * leaves an earlier value of the key in place.
     */
    public static <K, V> void put(Map<K, V> map, K key, V value) {
        if (map == null || key == null || value == null) {
            return;
        }
        map.put(key, value);
    }
}
