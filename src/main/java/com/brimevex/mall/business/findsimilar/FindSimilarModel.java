/*
 * Supplies the find-similar list's pages to RefreshLoadWrapper. requestData always asks for
 * ACTION_SIMILAR, turns the string offset into a start index and remembers each answered page, so
 * the next request's params can be built from it; an empty offset starts over.
 */
package com.brimevex.mall.business.findsimilar;

import android.text.TextUtils;

import com.brimevex.mall.model.bean.Recommend;
import com.solrato.base.expand.IOffset;
import com.solrato.base.expand.RefreshLoadWrapper;
import com.tujin.base.net.Response;

import io.reactivex.Observable;

/**
 * Where the find-similar page's rows come from.
 */
public class FindSimilarModel {

    /**
     * A page source that asks the api of an action with the params the page builds from the last
     * page answered (null for the first), the offset and the page size.
     */
    public abstract static class RequestSource implements RefreshLoadWrapper.RequestSource<Recommend> {
        /**
         * Written by doOnNext when an answer arrives, so the params for page n come from page
         * n-1's data.
         */
        private IOffset lastPage;

        public abstract IApi getApi(String action);

        public abstract Object createParams(String action, IOffset data, int offset, int limit);

        @Override
        public Observable<Response<Recommend>> requestData(String offset, int pageSize) {
            // An empty offset means a refresh, so the remembered page is dropped and createParams
            // receives null.
            if (TextUtils.isEmpty(offset)) {
                lastPage = null;
            }
            IApi api = getApi(FgtConstants.ACTION_SIMILAR);
            if (api == null) {
                return Observable.error(new IllegalStateException("no api for " + FgtConstants.ACTION_SIMILAR));
            }
            // A non-numeric offset makes parseInt throw NumberFormatException before any request;
            // an offset of "20" starts at 20.
            int start = TextUtils.isEmpty(offset) ? 0 : Integer.parseInt(offset);
            return api.request(FgtConstants.ACTION_SIMILAR, createParams(FgtConstants.ACTION_SIMILAR, lastPage, start, pageSize))
                    .doOnNext(response -> lastPage = response.getData());
        }
    }
}
