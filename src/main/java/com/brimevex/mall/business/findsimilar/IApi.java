/*
 * A single-method interface that the find-similar requests go through; FindSimilarPresenter
 * implements it and RequestSource calls it.
 */
package com.brimevex.mall.business.findsimilar;

import com.brimevex.mall.model.bean.Recommend;
import com.tujin.base.net.Response;

import io.reactivex.Observable;

/**
 * Answers a request action with its params (built by {@link RequestBuilder}).
 */
public interface IApi {
    Observable<Response<Recommend>> request(String action, Object params);
}
