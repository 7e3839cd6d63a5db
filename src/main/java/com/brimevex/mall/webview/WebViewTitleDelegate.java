/*
 * Drives an MTTitleView from the page below it. changeModelStyle sets the layout mode and picks
 * the background alpha: from the current scroll in immersion, 100 otherwise. It then recomputes
 * how far the WebViewWrapper pushes the page below the title, and a layout listener repeats that
 * whenever the title's height changes. In immersion, onScrollChanged maps scroll distance to alpha
 * and colour mode when the scrolling view allows it, while changeStatusTextMode toggles the
 * light-status-bar flag of the activity's window. Alpha uses a 0 to 100 scale throughout.
 */
package com.brimevex.mall.webview;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.business.home.view.WebViewWrapper;
import com.brimevex.mall.view.title.ColorMode;
import com.brimevex.mall.view.title.LayoutMode;
import com.brimevex.mall.view.title.MTTitleView;
import com.brimevex.mall.view.title.listener.TitleStatusListener;

/**
 * Applies the title style a page asks for (url params __modelstyle / __modelstate, bridge actions)
 * to its MTTitleView: layout mode (normal and XCX titles sit above the page, immersion lays the
 * title over the page and fades its background in while the page scrolls, no-title hides it),
 * colour mode, title alpha, and the status bar text colour that goes with the title.
 */
public class WebViewTitleDelegate implements MTWebView.ITitleDelegate, MTWebView.OnWebViewScrollChangedListener,
        TitleStatusListener {
    /**
     * Scroll distance (dp) over which an immersion title becomes opaque.
     */
    private static final int IMMERSION_FADE_DP = 150;

    private MTTitleView titleView;
    private MTWebView webView;
    private WebViewWrapper webViewWrapper;
    /**
     * When false, changeStatusTextMode does nothing.
     */
    private boolean canChangeStatusBarTextColor = true;

    public WebViewTitleDelegate(MTTitleView titleView, MTWebView webView, WebViewWrapper webViewWrapper) {
        this.titleView = titleView;
        this.webView = webView;
        this.webViewWrapper = webViewWrapper;
        titleView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a height change moves the page; the update is posted so getHeight already
                // holds the new height when it runs.
                if (bottom - top != oldBottom - oldTop) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            updateContentOffset();
                        }
                    });
                }
            }
        });
    }

    public void setCanChangeStatusBarTextColor(boolean canChange) {
        this.canChangeStatusBarTextColor = canChange;
    }

    @Override
    public void changeModelStyle(LayoutMode layoutMode) {
        titleView.setTitleLayoutMode(layoutMode);
        if (layoutMode == LayoutMode.IMMERSION) {
            // Taken from the current scroll, so switching to immersion at the top of the page
            // gives alpha 0, and further down gives a partly or fully opaque title.
            titleView.setBgAlpha(alphaForScroll(webView.getWebScrollY()));
        } else {
            titleView.setBgAlpha(100);
        }
        // Runs after the mode is set because the offset depends on the mode.
        updateContentOffset();
    }

    @Override
    public LayoutMode getModelStyle() {
        return titleView.getTitleLayoutMode();
    }

    @Override
    public void changeModelState(ColorMode colorMode) {
        titleView.setColorMode(colorMode);
    }

    @Override
    public ColorMode getModelState() {
        return titleView.getColorMode();
    }

    @Override
    public void changeTitleAlpha(int alpha) {
        titleView.setBgAlpha(alpha);
    }

    @Override
    public int getTitleAlpha() {
        return titleView.getBgAlpha();
    }

    @Override
    public void onScrollChanged(MTWebView webView, int left, int top, int oldLeft, int oldTop) {
        if (titleView.getTitleLayoutMode() != LayoutMode.IMMERSION) {
            return;
        }
        int alpha = alphaForScroll(top);
        // This webView is the scrolling view passed in, not the field; its flags decide whether
        // alpha and colour follow the scroll.
        if (webView.canChangeTitleAlphaByScroll()) {
            titleView.setBgAlpha(alpha);
        }
        if (webView.canChangeTitleColorModeByScroll()) {
            // Light title on an opaque background, dark (white text) over the page.
            ColorMode mode = alpha >= 50 ? ColorMode.LIGHT : ColorMode.DARK;
            // With 150 dp at density 2 (300 px), a scroll of 150 px gives alpha 50 and LIGHT,
            // while 147 px gives 49 and DARK; the mode is set only when it changes.
            if (mode != titleView.getColorMode()) {
                titleView.setColorMode(mode);
            }
        }
    }

    @Override
    public void changeStatusTextMode(boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23; dark true sets it for dark status
        // bar icons, false clears it, and the other flags are kept.
        if (!canChangeStatusBarTextColor || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Activity activity = MTTitleView.findActivity(titleView.getContext());
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /**
     * The page starts below the title unless the title lies over it (immersion) or is hidden.
     */
    private void updateContentOffset() {
        if (webViewWrapper == null) {
            return;
        }
        LayoutMode mode = titleView.getTitleLayoutMode();
        // The offset equals the title height only for a visible NORMAL or XCX title; immersion,
        // any other mode or a hidden title gives 0.
        boolean below = titleView.getVisibility() == View.VISIBLE
                && (mode == LayoutMode.NORMAL || mode == LayoutMode.XCX);
        webViewWrapper.setContentTopOffset(below ? titleView.getHeight() : 0);
    }

    private int alphaForScroll(int scrollY) {
        // At density 3 the fade is 450 px, so scrollY 225 gives 50 and anything from 450 up is
        // clamped to 100; negative overscroll gives 0, and max(1, fade) keeps the divisor above
        // zero.
        int fade = (int) (IMMERSION_FADE_DP * titleView.getResources().getDisplayMetrics().density);
        return Math.max(0, Math.min(100, scrollY * 100 / Math.max(1, fade)));
    }
}
