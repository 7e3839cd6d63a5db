/*
 * Stacks three layers in one FrameLayout: the content view, then the loading layout and the error
 * layout, both inflated from resources. show() picks a state by toggling their visibility. The
 * retry button on the error layout forwards to the listener given to the constructor.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brimevex.mall.app.R;
import com.tujin.base.LoadStateListener;

/**
 * 页面的加载状态: 加载中, 加载失败 (点重试回调 loadRetry), 成功 (页面内容)
 */
public class LoadingPager extends FrameLayout {

    public enum STATE {
        LOADING, SUCCEED, ERROR
    }

    private final View mLoadingView;
    private final View mErrorView;
    private final View mSuccessView;

    public LoadingPager(Context context, View successView, LoadStateListener listener) {
        super(context);
        mSuccessView = successView;
        mLoadingView = LayoutInflater.from(context).inflate(R.layout.loadpage_loading, this, false);
        mErrorView = LayoutInflater.from(context).inflate(R.layout.view_common_error, this, false);
        // The lambda captures listener, so a null listener only fails once retry is tapped.
        mErrorView.findViewById(R.id.error_retry).setOnClickListener(v -> listener.loadRetry());
        // Each layer is sized to the frame. The order of the addView calls sets the drawing order,
        // with later layers drawn above earlier ones.
        addView(successView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mLoadingView);
        addView(mErrorView);
    }

    /**
     * The constructor sets no state, so all three layers stay visible until show() is first
     * called.
     */
    public void show(STATE state) {
        // 内容一直在下面 (WebView 加载时也要在窗口里), 加载中和失败盖在上面
        mSuccessView.setVisibility(state == STATE.ERROR ? INVISIBLE : VISIBLE);
        mLoadingView.setVisibility(state == STATE.LOADING ? VISIBLE : GONE);
        mErrorView.setVisibility(state == STATE.ERROR ? VISIBLE : GONE);
    }
}
