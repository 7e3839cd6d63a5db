/*
 * Contract between the new-goods fragment and its presenter.
 */
package com.brimevex.mall.business.channel.newgoods;

import com.brimevex.mall.business.channel.newgoods.entity.NewGoodsEntitys;
import com.brimevex.mall.entity.goodsentity.NewGradientPriceGoodsEntity;
import com.tujin.base.mvp.IView;
import com.tujin.base.mvp.MvpPresenter;

import java.util.List;

/**
 * The new-goods channel: a page of a series' goods, with the channel's header and series tabs.
 */
public interface NewGoodsContract {

    interface Presenter extends MvpPresenter {
        /** One page of the series' goods; an empty seriesId asks for the series the server picks, loadType is the page's offset. */
        void getData(String stairId, String seriesId, String loadType, String page);

        /**
         * Goods with a null id are left out of the report.
         */
        void reportLoadData(List<NewGradientPriceGoodsEntity> goods, String stairId, String serieId);
    }

    interface View extends IView {
        /**
         * Receives the whole page. On success the presenter calls only this method, so splitting
         * the page into header, tabs and list is up to the view.
         */
        void showAllData(NewGoodsEntitys data);

        /**
         * Receives transport errors, and also unsuccessful or empty answers, which the presenter
         * wraps in an IllegalStateException carrying the server's message.
         */
        void requestError(Throwable throwable);

        void requestFinish();

        int getAdapterSize();

        void showHeaderData(NewGoodsEntitys.HeaderBean data);

        void showTabsData(List<NewGoodsEntitys.SeriesBean> tabItems);

        void showListData(List<NewGradientPriceGoodsEntity> data);
    }
}
