/*
 * Wraps an MTWebView in a SwipeRefreshLayout that takes the web view's place in its parent and
 * colours the spinner by the chosen style. A pull first calls startRefresh on the page. If the
 * layout is no longer refreshing right after that call, the page reloads instead. The layout is
 * created once per wrapper and then kept. finishRefreshAnim, disableRefresh and enableRefresh act
 * on it only after wrap has run, and do nothing before that.
 */
package com.brimevex.mall.business.home.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull-to-refresh around an MTWebView: the pull goes to the page when it has bound
 * "pullToRefresh" (it ends the animation itself through the bridge), otherwise the page reloads.
 */
public class WebViewRefreshWrapper {

    /**
     * Each style carries the spinner's colour cycle: DEFAULT has one colour and BEAR_PLANE two,
     * passed as they are to setColorSchemeColors.
     */
    public enum RefreshHeaderStyle {
        DEFAULT(0xFFFF4F4F),
        BEAR_PLANE(0xFFFF9D00, 0xFF4A90E2);

        final int[] colors;

        RefreshHeaderStyle(int... colors) {
            this.colors = colors;
        }
    }

    private final RefreshHeaderStyle style;
    private SwipeRefreshLayout refreshLayout;

    public WebViewRefreshWrapper(RefreshHeaderStyle style) {
        // A null style falls back to DEFAULT, so wrap can always read style.colors.
        this.style = style == null ? RefreshHeaderStyle.DEFAULT : style;
    }

    /**
     * Puts the web view into a refresh layout, in the web view's place in its parent.
     *
     * @return the refresh layout
     */
    public View wrap(final MTWebView webView) {
        // A second call returns the same layout and leaves the web view where it is, even if a
        // different web view is passed.
        if (refreshLayout != null) {
            return refreshLayout;
        }
        refreshLayout = new SwipeRefreshLayout(webView.getContext());
        refreshLayout.setColorSchemeColors(style.colors);
        // The web view's own scroll offset decides: a page scrolled down by 1 px or more scrolls
        // back up first instead of starting a refresh.
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return webView.getWebScrollY() > 0;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.startRefresh();
                // startRefresh ended the animation: the page did not take the pull.
                if (!refreshLayout.isRefreshing()) {
                    webView.reload();
                }
            }
        });

        // Index and layout params are read before removeView, so the refresh layout lands at the
        // same position with the same params. A web view without a parent is only wrapped, and the
        // caller must add the returned layout itself.
        ViewGroup parent = (ViewGroup) webView.getParent();
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        int index = -1;
        if (parent != null) {
            index = parent.indexOfChild(webView);
            parent.removeView(webView);
        }
        refreshLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (parent != null) {
            parent.addView(refreshLayout, index, params != null ? params
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return refreshLayout;
    }

    public void finishRefreshAnim() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void disableRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    public void enableRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
        }
    }
}
