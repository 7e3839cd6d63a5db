// Stand-in for the maker's RxCache library (com.brinotia.rxcache.data): where an answer came from.
package com.brinotia.rxcache.data;

public enum DataFromType {
    Remote, Cache
}
