/*
 * Shows a web page given by url inside a fragment, either as a home-page tab or as a standalone
 * page with a native title bar that the page can restyle. onCreate reads the url and flags from
 * the arguments and starts page tracking. createSuccessView inflates the layout, takes the web
 * view from its wrapper, routes activity and permission requests back to this fragment, and links
 * title bar and web view through a WebViewTitleDelegate. The WebViewPage load callbacks switch the
 * status view and the inherited loading state. loadData loads the url once the view exists, and
 * onDestroy releases the web view.
 */
package com.brimevex.mall.business.home.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brimevex.mall.title.TitleController;
import com.brimevex.mall.app.R;
import com.brimevex.mall.frgt.v3.TrumpetZoneV3VO;
import com.brimevex.mall.utils.ReportDataUtils;
import com.tujin.base.view.ScrollChangeView;
import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.business.home.view.WebViewRefreshWrapper;
import com.brimevex.mall.business.home.view.WebViewWrapper;
import com.brimevex.mall.frgt.BaseHomeFragment;
import com.brimevex.mall.tracker.TrackerManager;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.StatusBarUtils;
import com.brimevex.mall.view.LoadingPager;
import com.brimevex.mall.view.title.MTTitleView;
import com.brimevex.mall.view.title.item.TitleIconItem;
import com.brimevex.mall.view.title.item.TitleTextItem;
import com.brimevex.mall.view.title.listener.TitleClickListener;
import com.brimevex.mall.webview.WebViewPage;
import com.brimevex.mall.webview.WebViewTitleDelegate;
import com.brimevex.mall.webview.bean.WebViewTitleItem;
import com.tujin.base.status.MultipleStatusViewController;

import java.util.Map;

/**
 * 本地WebView的页面
 */
public class HomeH5Frgt extends BaseHomeFragment implements TitleController, WebViewPage {
    /**
     * Argument keys read in onCreate: the page url, whether the fragment is a home-page tab, and
     * whether it serves the V3 home.
     */
    public static final String URL = "url";
    public static final String IN_HOME_PAGE = "inHomePage";
    public static final String KEY_V3_DISPATCHER = "KEY_V3_DISPATCHER";
    /**
     * Title text color used when changeTitleView gets no usable text color.
     */
    private static int txtColorDef = 0xFF333333;

    private boolean inHomePage;
    private boolean isV3Home;
    @BindView(2131428220)
    MTTitleView mtTitleView;
    MTWebView webView;
    @BindView(2131429314)
    WebViewWrapper webViewWrapper;
    private String url;
    private WebViewTitleDelegate titleDelegate;
    private TrumpetZoneV3VO trumpetZone;
    MultipleStatusViewController multipleStatusViewController;

    /**
     * Tracking parameters, built in onCreate only when a url was passed; otherwise
     * buildProcessMaps returns null.
     */
    private ArrayMap<String, String> processMap;

    @Override
    public void onPageLoadStart() {
        // Each load callback updates the status view when one is attached, and always mirrors the
        // state into the inherited loading state.
        if (multipleStatusViewController != null) {
            multipleStatusViewController.showLoading();
        }
        notifyLoadingState(LoadingPager.STATE.LOADING);
    }

    @Override
    protected void notifyLoadingState(LoadingPager.STATE state) {
        super.notifyLoadingState(state);
    }

    @Override
    public void onPageLoadError() {
        if (multipleStatusViewController != null) {
            multipleStatusViewController.showError(0, "");
        }
        notifyLoadingState(LoadingPager.STATE.ERROR);
    }

    @Override
    public void onPageLoadFinish() {
        if (multipleStatusViewController != null) {
            multipleStatusViewController.showContent();
        }
        notifyLoadingState(LoadingPager.STATE.SUCCEED);
    }

    /**
     * Puts the title bar back to its default look: no left or right buttons, the default title, no
     * background image and the default background color. It then marks the page as loaded.
     */
    @Override
    public void onResetPageStatus() {
        if (multipleStatusViewController != null) {
            multipleStatusViewController.showContent();
        }
        mtTitleView.clearLeftItems();
        mtTitleView.clearRightItems();
        mtTitleView.setTitleText("示例商城", false);
        mtTitleView.setBgBmp(null);
        mtTitleView.resetBgColor();

        notifyLoadingState(LoadingPager.STATE.SUCCEED);
    }

    @Override
    public void onClosePage() {
    }

    @Override
    public void onPageLoadProgressChanged(int progress) {

    }


    @Override
    public Map<String, String> buildProcessMaps() {
        return processMap;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    public void tryUpdate() {
    }

    @Override
    protected boolean hasCache() {
        return false;
    }

    /**
     * 更新自动刷新的功能
     *
     * @param enable 是否启用
     */
    public void changeAutoRefresh(boolean enable) {
        // Does nothing until createSuccessView has obtained the web view.
        if (webView != null) {
            if (enable) {
                webView.enableRefresh();
            } else {
                webView.disableRefresh();
            }
        }
    }

    /**
     * Arguments and statusBarVisible are set before super.onCreate runs, so they are in place
     * during the base class's creation; setPageName comes after it.
     */
    @CallSuper @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        // inHomePage表示这个WebView是否是首页的某一个Tab.
        statusBarVisible = false;

        if (getArguments() != null) {
            inHomePage = getArguments().getBoolean(IN_HOME_PAGE);
            isV3Home = getArguments().getBoolean(KEY_V3_DISPATCHER, false);
            url = getArguments().getString(URL);

            LogUtils.d("HomeH5Frgt", "onCreate: url：" + url);

            // Page tracking starts only for a non-empty url, with the url as key parameter.
            if (!TextUtils.isEmpty(url)) {
                processMap = new ArrayMap<>();
                processMap.put("key_param", url);
                processMap.put("old_action2", "h5-inner");
                TrackerManager.getInstance().trackPage("webview", this, processMap);
            }
        }
        super.onCreate(savedInstanceState);

        // Home tabs are reported as channel pages, and standalone use as bottom_tab_html.
        setPageName(inHomePage ? "channel" : "bottom_tab_html");
    }

    @Override
    public String getKeyParam() {
        return url;
    }

    @Override
    public void controllerStatusBar(boolean show) {
        // 首页Tab不处理状态栏
        if (inHomePage) {
            return;
        }
        super.controllerStatusBar(show);
    }

    @Override
    protected View createSuccessView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_h5_frgt, null);
        ButterKnife.bind(this, view);
        // The wrapper is set up with the url first, and the web view is taken from it afterwards.
        webViewWrapper.initByUrl(url);

        webView = webViewWrapper.getMtWebView();
        // Starts as hidden; onVisibleChange later passes on the real visibility.
        webView.setVisibilityChange(false);
        webView.bindPage(this);
        // Routes the web view's activity launches and permission requests through this fragment,
        // so their results come back to onActivityResult and onRequestPermissionsResult below.
        webView.setMtSource(new MTWebView.MTSource() {
            @Override
            public void startActivity(Intent intent) {
                HomeH5Frgt.this.startActivity(intent);
            }

            @Override
            public void startActivityForResult(Intent intent, int code) {
                HomeH5Frgt.this.startActivityForResult(intent, code);
            }

            @Override
            public void requestPermissions(int requestCode, String[] permissions) {
                // Runtime permission requests exist only from API 23; on older versions nothing is
                // requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    HomeH5Frgt.this.requestPermissions(permissions, requestCode);
                }
            }

            @Override public boolean shouldShowRequestPermissionRationale(String permission) {
                return HomeH5Frgt.this.shouldShowRequestPermissionRationale(permission);
            }
        });

        // 首页Tab(非V3首页)使用单独的下拉刷新头部样式
        webView.wrapWithRefresh(inHomePage && !isV3Home
                ? WebViewRefreshWrapper.RefreshHeaderStyle.BEAR_PLANE
                : WebViewRefreshWrapper.RefreshHeaderStyle.DEFAULT);

        // A home tab hides the native title bar; a standalone page pads the bar by the status bar
        // height.
        if (inHomePage) {
            mtTitleView.setVisibility(View.GONE);
        } else {
            mtTitleView.setStatusBarHeightInPx(StatusBarUtils.getStatusBarHeight(getContext()));
        }

        // The delegate ties title bar, web view and wrapper together, and is registered on both
        // the web view and the bar.
        titleDelegate = new WebViewTitleDelegate(mtTitleView, webView, webViewWrapper);

        // 首页Tab不修改状态栏文字颜色
        titleDelegate.setCanChangeStatusBarTextColor(!inHomePage);

        webView.setWebViewTitleDelegate(titleDelegate);
        mtTitleView.setStatusBarDelegate(titleDelegate);

        mtTitleView.setTitleText("示例商城", false);
        mtTitleView.setShowBackBtn(false);

        // The V3 home shows the server's rotating lines under its title bar.
        if (isV3Home) {
            // The trumpet view is shown and fed only on the V3 home. Its callbacks open a tapped
            // request with the host activity, report impressions, and report clicks for this page.
            ScrollChangeView<String> trumpetView = view.findViewById(R.id.home_v3_trumpet);
            trumpetView.setVisibility(View.VISIBLE);
            trumpetZone = new TrumpetZoneV3VO(request -> request.open(getActivity()),
                    (resImp, position) -> reportResImp(resImp),
                    clickArgs -> ReportDataUtils.reportClickArgs(clickArgs, this), trumpetView);
        }
        return view;
    }

    @Override
    public void setPageTitle(String iconUrl, CharSequence title, boolean scroll) {
        // Ignores calls before the bar exists or with an empty title.
        if (mtTitleView == null || TextUtils.isEmpty(title)) {
            return;
        }
        // With an icon url the title changes only after the bitmap loads: success shows the title
        // with the icon, and failure falls back to plain text.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.getInstance().loadBitmap(iconUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    TitleTextItem titleItem = new TitleTextItem(String.valueOf(title));
                    titleItem.icon = resource;
                    mtTitleView.setTitleItem(titleItem, scroll);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mtTitleView.setTitleText(String.valueOf(title), scroll);
                }
            });
        } else {
            mtTitleView.setTitleText(String.valueOf(title), scroll);
        }
    }

    @Override
    public void addTitleLeftBtn(CharSequence title, @DrawableRes int iconRes, View.OnClickListener onClickListener) {
    }

    @Override
    public void changeTitleView(String bgImageUrl, String bgColorStr, String txtColorStr) {
        // The bottom divider shows only when neither a background image nor a color is given.
        if (TextUtils.isEmpty(bgImageUrl) &&
                TextUtils.isEmpty(bgColorStr)) {
            mtTitleView.setShowBottomDividerLine(true);
        } else {
            mtTitleView.setShowBottomDividerLine(false);
        }

        if (!TextUtils.isEmpty(bgImageUrl)) {
            // The image is applied asynchronously once loaded; without a url any earlier image is
            // cleared.
            ImageLoader.getInstance().loadBitmap(bgImageUrl, new SimpleTarget<Bitmap>() {
                @Override public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition transition) {
                    mtTitleView.setBgBmp(resource);
                }
            });
        } else {
            mtTitleView.setBgBmp(null);
        }

        // 第二种, 设置背景颜色
        if (!TextUtils.isEmpty(bgColorStr)) {
            // Color.parseColor throws on a string it can't read, such as "#12"; the error is
            // logged and the current background color stays.
            try {
                int colorInt = Color.parseColor(bgColorStr);
                mtTitleView.setBgColor(colorInt);
            } catch (Exception e) {
                LogUtils.e("changeTitleView: bg color parse exception", e);
            }
        } else {
            mtTitleView.resetBgColor();
        }

        // 第三种, 设置文本颜色
        int finalColor = txtColorDef;
        if (!TextUtils.isEmpty(txtColorStr)) {
            try {
                int colorInt = Color.parseColor(txtColorStr);
                finalColor = colorInt;
            } catch (Exception e) {
                LogUtils.e("changeTitleView: txt color parse exception", e);
            }
        }
        mtTitleView.setTitleTextColor(finalColor);
    }

    @Override
    public void addTitleRightBtn(WebViewTitleItem titleItem) {
        // Wraps the item as a single icon button. A tap calls the item's listener with the title
        // view, and does nothing if the item has no listener.
        final WebViewTitleItem item = titleItem;

        mtTitleView.addRightItems(new TitleIconItem[]{new TitleIconItem(item.itemId, item.iconInLight, item.iconInDark, new TitleClickListener() {
            @Override public void onClick() {
                if (item.onClickListener != null) {
                    item.onClickListener.onClick(mtTitleView);
                }
            }
        })});
    }

    @Override public void removeTitleRightBtn(String itemId) {
        if (mtTitleView != null) {
            mtTitleView.removeRightItem(itemId);
        }
    }

    @Override
    public void loadRetry() {
        // Retry simply reloads the url.
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        // Before createSuccessView the wrapper and web view are null, so only the base loadData
        // runs.
        if (webViewWrapper != null && webView != null) {
            LogUtils.d("WebView", "HomeH5Frgt loaddata url:[" + url + "]");
            webViewWrapper.loadUrl(url);
        }
    }

    public String provideKeyParam() {
        return webView.getUrl();
    }


    @Override
    public boolean backPressed() {
        // Without a web view the back press is not consumed; otherwise the web view decides
        // whether it handled it.
        if (webView == null) return false;
        return webView.back(false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the web view, and stops the trumpet zone if the V3 home created one.
        if (webView != null) {
            webView.release();
        }
        if (trumpetZone != null) {
            trumpetZone.destroy();
        }
    }

    @Override
    public void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        LogUtils.d("HomeH5Frgt", this + " onVisibleChange: " + visible);
        // 对于WebView而言, 显示的时候如果没有PV, 就视为一进来去的PV.
        if (visible) {
            if (!reported()) {
                reportPV(2);
            }
        }
        // Visibility goes to the web view only while it is not released, since onDestroy may
        // already have released it.
        if (webView != null) {
            if (!webView.isReleased()) {
                webView.setVisibilityChange(visible);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for activities started through the web view's MTSource land here and are
        // forwarded to the web view.
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results requested through MTSource are forwarded to the web view the same
        // way.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (webView != null) {
            webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
