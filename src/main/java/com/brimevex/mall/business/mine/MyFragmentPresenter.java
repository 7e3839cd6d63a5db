/*
 * Drives the mine tab in two steps: getModuleConfig loads the modules, always adding an account
 * row, and then starts the goods from the first page. Later getRecommendGoods(false) calls fetch
 * the following pages, using the offset and ctx cursors the server sent with the last page. Only
 * one goods request runs at a time: goodsRequest tracks it, and reset cancels it when the list
 * starts over.
 */
package com.brimevex.mall.business.mine;

import android.content.Context;
import android.text.TextUtils;

import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.model.bean.Recommend;
import com.brimevex.mall.model.net.BusinessApi;
import com.report.LinkReportUtils;
import com.report.ReportPage;
import com.tujin.base.mvp.MvpPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the mine tab: the modules (the account row always among them), then the recommended goods
 * a page at a time from where the last page ended.
 */
public class MyFragmentPresenter implements MvpPresenter {
    /**
     * Number of goods asked for in each request, sent as a string parameter.
     */
    private static final String PAGE_SIZE = "10";
    /** The icard scene of the mine tab. */
    private static final String SCENE = "1008";

    private final MineContract.MineIView view;
    /**
     * Paging cursors returned by the server and sent back with the next request; empty strings ask
     * for the first page.
     */
    private String offset = "";
    private String ctx = "";
    /** Whether a page may follow the last one. */
    private boolean hasMore = true;
    /**
     * The goods request in flight; once it finishes, RxJava marks it disposed, which lets the next
     * page be requested.
     */
    private Disposable goodsRequest;

    public MyFragmentPresenter(Context context, MineContract.MineIView view) {
        this.view = view;
    }

    private HashMap<String, String> headers() {
        return LinkReportUtils.buildParams(null, view instanceof ReportPage ? (ReportPage) view : null);
    }

    public void getModuleConfig() {
        ApiServiceFactory.create(MineApi.class).modules(headers())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A failed response, or one with no data, gives an empty list, so the tab
                    // still shows at least the account row.
                    List<MineItem> modules = response.success() && response.getData() != null
                            ? response.getData() : new ArrayList<>();
                    view.changeReportStatus(response.success());
                    showModules(modules);
                }, throwable -> {
                    view.showMessage(throwable.getMessage());
                    // On a network error, the message is shown and the page is reported as not
                    // being the server's answer.
                    view.changeReportStatus(false);
                    showModules(new ArrayList<>());
                });
    }

    private void showModules(List<MineItem> modules) {
        boolean hasAccount = false;
        for (MineItem item : modules) {
            // Checks whether the server's list already has an account row.
            hasAccount |= item.getType() == MineItem.TYPE_ACCOUNT;
        }
        if (!hasAccount) {
            // Puts the account row first when the server left it out, so the account row is always
            // present.
            modules.add(0, new MineItem(MineItem.TYPE_ACCOUNT));
        }
        view.onModuleConfig(modules);
        // Goods are loaded only after the modules are on screen, and always from the first page.
        getRecommendGoods(true);
    }

    /** Starts the goods again from the first page. */
    public void reset() {
        offset = "";
        ctx = "";
        hasMore = true;
        if (goodsRequest != null) {
            // Cancels the running page, so its result cannot be appended to the list that is
            // starting over.
            goodsRequest.dispose();
            goodsRequest = null;
        }
    }

    /** The next page of goods (the first when first is true); one request at a time. */
    public void getRecommendGoods(boolean first) {
        if (first) {
            reset();
        } else if (!hasMore || goodsRequest != null && !goodsRequest.isDisposed()) {
            return;
        }
        // The empty strings fill the recommend call's remaining parameters, which this tab does
        // not use.
        goodsRequest = BusinessApi.service().recommend(headers(), ctx, offset, PAGE_SIZE, SCENE, "", "", "", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Recommend page = response.getData();
                    if (!response.success() || page == null) {
                        // The view gets no goods and no next page, while offset, ctx and hasMore
                        // stay as they were.
                        view.onGoodsList(null, Collections.emptyList(), false);
                        return;
                    }
                    // An empty or missing offset marks the last page. For example, an offset of
                    // "20" sets hasMore to true, while a null offset becomes "" and sets it to
                    // false.
                    offset = page.offset == null ? "" : page.offset;
                    ctx = page.ctx == null ? "" : page.ctx;
                    hasMore = !TextUtils.isEmpty(offset);
                    List<MineItem> goods = new ArrayList<>();
                    if (page.items != null) {
                        for (GeneralGoodsEntity entity : page.items) {
                            // Each goods entity is wrapped in a TYPE_GOODS row, which the adapter
                            // lays out in one column.
                            MineItem item = new MineItem(MineItem.TYPE_GOODS);
                            item.goods = entity;
                            goods.add(item);
                        }
                    }
                    view.onGoodsList(page.title, goods, hasMore);
                }, throwable -> view.onGoodsList(null, Collections.emptyList(), false));
    }
}
