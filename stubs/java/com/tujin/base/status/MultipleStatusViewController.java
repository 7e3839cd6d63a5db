// Stand-in for the maker's tujin base library (com.tujin.base.status): switches a content view between content, loading and error views.
package com.tujin.base.status;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tujin.base.LoadStateListener;

/**
 * build(content) puts the content view into a FrameLayout at the content's place in its parent;
 * the loading and error layouts are inflated into that frame when first shown. A tap on the error
 * layout's retry view calls the retry listener.
 */
public class MultipleStatusViewController {
    private final Builder mConfig;
    private final FrameLayout mContainer;
    private final View mContent;
    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;

    private MultipleStatusViewController(Builder config, View content) {
        mConfig = config;
        mContent = content;
        mContainer = new FrameLayout(config.activity);
        ViewGroup parent = (ViewGroup) content.getParent();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        int index = -1;
        if (parent != null) {
            index = parent.indexOfChild(content);
            parent.removeView(content);
        }
        mContainer.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (parent != null) {
            if (params != null) {
                parent.addView(mContainer, index, params);
            } else {
                parent.addView(mContainer, index);
            }
        }
    }

    public void showContent() {
        show(mContent);
    }

    public void showLoading() {
        if (mLoadingView == null) {
            mLoadingView = inflate(mConfig.loadingLayout);
        }
        show(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) {
            mEmptyView = inflate(mConfig.emptyLayout);
        }
        show(mEmptyView);
    }

    // The error layout given to the builder shows its own picture and text; the code and message
    // select them only in the maker's default layouts.
    public void showError(int code, String message) {
        if (mErrorView == null) {
            mErrorView = inflate(mConfig.errorLayout);
            mErrorView.findViewById(mConfig.retryViewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConfig.retryListener.loadRetry();
                }
            });
        }
        show(mErrorView);
    }

    private View inflate(int layout) {
        View view = LayoutInflater.from(mConfig.activity).inflate(layout, mContainer, false);
        view.setVisibility(View.GONE);
        mContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private void show(View target) {
        for (View view : new View[]{mContent, mLoadingView, mErrorView, mEmptyView}) {
            if (view != null) {
                view.setVisibility(view == target ? View.VISIBLE : View.GONE);
            }
        }
    }

    public static class Builder {
        private final Activity activity;
        private int loadingLayout;
        private int errorLayout;
        private int emptyLayout;
        private int retryViewId;
        private LoadStateListener retryListener;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public static Builder with(Activity activity) {
            return new Builder(activity);
        }

        public Builder loadingLayout(int layout) {
            loadingLayout = layout;
            return this;
        }

        public Builder errorLayout(int layout) {
            errorLayout = layout;
            return this;
        }

        public Builder emptyLayout(int layout) {
            emptyLayout = layout;
            return this;
        }

        public Builder retryListener(LoadStateListener listener) {
            retryListener = listener;
            return this;
        }

        public Builder retryViewId(int id) {
            retryViewId = id;
            return this;
        }

        public MultipleStatusViewController build(View content) {
            return new MultipleStatusViewController(this, content);
        }
    }
}
