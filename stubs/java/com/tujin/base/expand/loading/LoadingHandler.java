// Stand-in for the maker's tujin base library (com.tujin.base.expand.loading): shows a page's loading view.
package com.tujin.base.expand.loading;

public interface LoadingHandler {
    void showLoading();
}
