/*
 * Implements the page's IApi by passing the similar action to CartApi's similar call, reading each
 * param from the map by name. Any other action, or params that are not a Map, return an error
 * Observable without any call.
 */
package com.brimevex.mall.business.findsimilar;

import com.brimevex.mall.business.shoppingcar.model.CartApi;
import com.brimevex.mall.model.bean.Recommend;
import com.tujin.base.net.Response;

import java.util.Map;

import io.reactivex.Observable;

/**
 * Asks the server for the goods like one: params goods_id, type ("cart" for the first page,
 * "staggered" after), offset, limit and ctx.
 */
public class FindSimilarPresenter implements FindSimilarContract.Presenter {

    public FindSimilarPresenter(FindSimilarActivity activity, FindSimilarContract.View view) {
    }

    @Override
    public Observable<Response<Recommend>> request(String action, Object params) {
        if (!FgtConstants.ACTION_SIMILAR.equals(action) || !(params instanceof Map)) {
            return Observable.error(new IllegalArgumentException("unknown action " + action));
        }
        Map<?, ?> map = (Map<?, ?>) params;
        return CartApi.service().similar(text(map, "goods_id"), text(map, "type"), text(map, "offset"),
                text(map, "limit"), text(map, "ctx"));
    }

    /**
     * A missing name gives null and any other value its String.valueOf, so an Integer limit of 20
     * becomes "20".
     */
    private static String text(Map<?, ?> map, String name) {
        Object value = map.get(name);
        return value == null ? null : String.valueOf(value);
    }
}
