// Stand-in for the maker's tujin base library (com.tujin.base.mvp): the view side of a page's presenter.
package com.tujin.base.mvp;

public interface IView extends IBaseView {
}
