/*
 * getData sends one request for the fragment and passes the outcome to either showAllData or
 * requestError. reportLoadData builds one impression event from a page's goods ids, keyed by its
 * stair and series. The presenter holds no paging state; the caller passes the offset and page
 * each time.
 */
package com.brimevex.mall.business.channel.newgoods;

import android.app.Activity;

import com.brimevex.mall.business.channel.newgoods.entity.NewGoodsEntitys;
import com.brimevex.mall.entity.goodsentity.NewGradientPriceGoodsEntity;
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.utils.ReportDataUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the channel's pages for the fragment, bound to its life, and reports which goods a page brought.
 */
public class NewGoodsPresenter implements NewGoodsContract.Presenter {
    private final Activity activity;
    private final NewGoodsChannleFragment view;

    public NewGoodsPresenter(Activity activity, NewGoodsChannleFragment view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void getData(String stairId, String seriesId, String loadType, String page) {
        // The call runs on the IO scheduler and its results arrive on the main thread. Binding
        // until DESTROY_VIEW drops the result once the fragment's view is destroyed, so no view
        // method runs on a destroyed view.
        ApiServiceFactory.create(NewGoodsApi.class).channel(stairId, seriesId, loadType, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<com.tujin.base.net.Response<NewGoodsEntitys>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(response -> {
                    // A null answer, an unsuccessful code and missing data all take the error
                    // path, so showAllData always gets non-null data.
                    if (response == null || !response.success() || response.getData() == null) {
                        view.requestError(new IllegalStateException(response == null ? "" : response.getMessage()));
                    } else {
                        view.showAllData(response.getData());
                    }
                }, view::requestError);
    }

    /** One list-load event a page: the series and the goods ids it brought. */
    @Override
    public void reportLoadData(List<NewGradientPriceGoodsEntity> goods, String stairId, String serieId) {
        StringBuilder ids = new StringBuilder();
        // The goods list must not be null. Null ids are skipped, and the separator is added only
        // after a first id, so ids "a", null, "b" give "a,b".
        for (NewGradientPriceGoodsEntity item : goods) {
            if (item.goods_id != null) {
                ids.append(ids.length() == 0 ? "" : ",").append(item.goods_id);
            }
        }
        HashMap<String, String> extra = new HashMap<>();
        extra.put("goods_ids", ids.toString());
        // The event name carries both ids, so stair "3" and series "7" give
        // "new_goods_publish.3.7.load". The series id is also passed on by itself.
        ReportDataUtils.reportImpressionByPage(view, "new_goods_publish." + stairId + "." + serieId + ".load", serieId, null, extra);
    }
}
