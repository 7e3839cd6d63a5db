// Stand-in for the maker's RxCache library (com.brinotia.rxcache.data): an answer and where it came from.
package com.brinotia.rxcache.data;

public class CacheResult<T> {
    public final DataFromType from;
    public final T data;

    public CacheResult(DataFromType from, T data) {
        this.from = from;
        this.data = data;
    }
}
