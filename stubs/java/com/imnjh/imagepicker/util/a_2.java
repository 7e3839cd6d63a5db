// Stand-in for the imagepicker library (com.imnjh.imagepicker.util, its obfuscated collection helper a_2, as called).
package com.imnjh.imagepicker.util;

import java.util.Collection;

public class a_2 {

    // Whether the collection is null or empty.
    public static boolean a(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
