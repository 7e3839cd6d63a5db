// Stand-in for the maker's RxCache library (com.brinotia.rxcache): keeps the last answer of a request under its key, as
// JSON, while the app runs, and answers from it as the strategy says.
package com.brinotia.rxcache;

import com.brinotia.rxcache.data.CacheResult;
import com.brinotia.rxcache.data.DataFromType;
import com.brinotia.rxcache.strategy.StrategyType;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;

public class RxCacheManager {
    private static final Gson GSON = new Gson();
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    /**
     * FIRST_REMOTE: the request's answer, kept under the key; when the request fails, the answer kept
     * last (the request's error when there is none).
     */
    public static <T> Observable<CacheResult<T>> wrapperObservable(Observable<T> remote, String key, Type type,
                                                                   StrategyType strategy) {
        Observable<CacheResult<T>> fromRemote = remote.map(data -> {
            CACHE.put(key, GSON.toJson(data, type));
            return new CacheResult<>(DataFromType.Remote, data);
        });
        return fromRemote.onErrorResumeNext(error -> {
            String kept = CACHE.get(key);
            if (kept == null) {
                return Observable.error(error);
            }
            return Observable.just(new CacheResult<T>(DataFromType.Cache, GSON.fromJson(kept, type)));
        });
    }

    /** Forgets every kept answer. */
    public static void clear2() {
        CACHE.clear();
    }
}
