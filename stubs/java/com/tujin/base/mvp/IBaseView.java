// Stand-in for the maker's tujin base library (com.tujin.base.mvp): what a list loader shows on its page.
package com.tujin.base.mvp;

import com.tujin.base.expand.loading.LoadingHandler;

public interface IBaseView {
    void showError(Throwable throwable);

    void showMessage(CharSequence message);

    /** The page's loading view, or null when the page has none. */
    LoadingHandler loadingHandler();

    void showContent();

    void showEmpty();
}
