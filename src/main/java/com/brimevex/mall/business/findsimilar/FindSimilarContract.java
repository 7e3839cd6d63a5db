/*
 * Groups the page's presenter and view types; the presenter is also the IApi that answers the
 * page's requests.
 */
package com.brimevex.mall.business.findsimilar;

import com.tujin.base.mvp.IView;
import com.tujin.base.mvp.MvpPresenter;

/**
 * The find-similar page and its requests.
 */
public interface FindSimilarContract {

    interface Presenter extends MvpPresenter, IApi {
    }

    interface View extends IView {
    }
}
