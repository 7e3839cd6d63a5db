// Stand-in for the maker's RxCache library (com.brinotia.rxcache.strategy): when the cache answers.
package com.brinotia.rxcache.strategy;

public enum StrategyType {
    // The request first; the kept answer only when it fails.
    FIRST_REMOTE
}
