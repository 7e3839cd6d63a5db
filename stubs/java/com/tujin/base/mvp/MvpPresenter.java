// Stand-in for the maker's tujin base library (com.tujin.base.mvp): the presenter a page creates (createPresenter).
package com.tujin.base.mvp;

public interface MvpPresenter {
}
