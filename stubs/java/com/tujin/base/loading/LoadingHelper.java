// Stand-in for the maker's tujin base library (com.tujin.base.loading): wraps a content view with loading and
// error views; the switching is MultipleStatusViewController's.
package com.tujin.base.loading;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tujin.base.LoadStateListener;
import com.tujin.base.status.MultipleStatusViewController;

public class LoadingHelper {
    private final MultipleStatusViewController mController;

    private LoadingHelper(MultipleStatusViewController controller) {
        mController = controller;
    }

    public void showLoading() {
        mController.showLoading();
    }

    public void showContent() {
        mController.showContent();
    }

    public void showError(int code, String message) {
        mController.showError(code, message);
    }

    public static class Builder {
        private final MultipleStatusViewController.Builder mBuilder;

        private Builder(Context context) {
            mBuilder = MultipleStatusViewController.Builder.with((Activity) context);
        }

        public static Builder with(Context context) {
            return new Builder(context);
        }

        public Builder loadingLayout(int layout) {
            mBuilder.loadingLayout(layout);
            return this;
        }

        public Builder errorLayout(int layout) {
            mBuilder.errorLayout(layout);
            return this;
        }

        public Builder callback(LoadStateListener listener) {
            mBuilder.retryListener(listener);
            return this;
        }

        public Builder retryViewId(int id) {
            mBuilder.retryViewId(id);
            return this;
        }

        public LoadingHelper wrap(View content) {
            return new LoadingHelper(mBuilder.build(content));
        }
    }
}
