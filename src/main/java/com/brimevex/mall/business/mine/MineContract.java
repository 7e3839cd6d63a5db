/*
 * Defines what the mine tab's view receives from MyFragmentPresenter: the modules first, then
 * goods pages with a section title and a flag that says whether another page follows.
 */
package com.brimevex.mall.business.mine;

import com.tujin.base.mvp.IView;

import java.util.List;

/**
 * The mine tab: the modules the server configures, then pages of recommended goods.
 */
public interface MineContract {

    interface MineIView extends IView {
        /** Whether the page shows what the server answered (true) or what was kept (false), for its page views. */
        void changeReportStatus(boolean reportStatus);

        void onModuleConfig(List<MineItem> moduleConfig);

        void onGoodsList(String sectionTitle, List<MineItem> goods, boolean hasNext);
    }
}
