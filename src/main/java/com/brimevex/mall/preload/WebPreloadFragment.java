/*
 * Builds a web view with a title bar laid over it, starts loading a URL ahead of time, and can
 * hand those same views to a new fragment instance. When preload is true, onCreate reads the "url"
 * argument and sends a tracking event, onCreateView builds the views on MutableContextWrapper
 * contexts, and setupViews rebinds those contexts, sets up the title bar and web view, then loads
 * the URL inside a LoadingHelper. cloneFragment copies every view reference into a new instance
 * and detaches the root view. When preload is false, the stored root view is reused and the title
 * bar gets the immersive status bar, the menu and back handling. The web view reports page state
 * through the WebViewPage callbacks, which drive the title bar and the loading and error layouts.
 */
package com.brimevex.mall.preload;

import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gyf.barlibrary.ImmersionBar;
import com.brimevex.mall.app.R;
import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.business.home.view.WebViewWrapper;
import com.brimevex.mall.tracker.TrackerManager;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.StatusBarUtils;
import com.brimevex.mall.view.title.DefaultMenuDialog;
import com.brimevex.mall.view.title.MTTitleView;
import com.brimevex.mall.view.title.item.TitleIconItem;
import com.brimevex.mall.view.title.item.TitleTextItem;
import com.brimevex.mall.view.title.listener.TitleClickListener;
import com.brimevex.mall.webview.WebViewPage;
import com.brimevex.mall.webview.WebViewState;
import com.brimevex.mall.webview.WebViewTitleDelegate;
import com.brimevex.mall.webview.bean.WebViewTitleItem;
import com.tujin.base.LoadStateListener;
import com.tujin.base.loading.LoadingHelper;

import java.util.Map;

/**
 * webview预加载/预创建的Fragment
 */
public class WebPreloadFragment extends Fragment implements DownloadListener, WebViewPage, LoadStateListener {
    /**
     * Fallback title text color used by changeTitleView when titleTextColor is empty or fails to
     * parse; 0xff333333 is an opaque dark grey.
     */
    private static int defaultTitleTextColor = 0xff333333;

    /**
     * Chooses the lifecycle path: true builds the views and loads url, false reuses views copied
     * in by cloneFragment.
     */
    private boolean preload = true; // 是否是预加载的
    /**
     * Filled in onCreate on the preload path and returned live from buildProcessMaps;
     * cloneFragment does not copy it, so a clone starts with an empty map.
     */
    private ArrayMap<String, String> trackParams = new ArrayMap<>();

    ImmersionBar immersionBar;

    /**
     * These view references are shared by reference with any clone, so the source and the clone
     * point at the same objects.
     */
    View rootView;
    WebViewWrapper webViewWrapper;
    MTWebView mtWebView;
    MTTitleView titleView;

    WebViewTitleDelegate titleDelegate;
    LoadingHelper loadingLayout;

    /**
     * Set from the "url" argument only on the preload path when still empty; cloneFragment copies
     * it across.
     */
    String url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is read only when url is empty, so a url already present is not
        // overwritten.
        if (preload) { // 预加载的，获取url参数
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (TextUtils.isEmpty(url)) {
                    url = bundle.getString("url");
                }
            }
        }

        // Sent before setupWebView calls bindPage; key_param holds url, which is null if no "url"
        // argument was given.
        if (preload) { // 预加载的，webview.bindPage前先上报一次
            trackParams.put("key_param", url);
            trackParams.put("old_action2", "preload");
            TrackerManager.getInstance().track("webview", this, trackParams);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        if (preload) { // 预加载的，创建webviewWrapper
            rootView = createContentView(inflater.getContext());
            // Kept so cloneFragment can pass the same root view to the next fragment.
            this.rootView = rootView; // 保存rootView，供复制的fragment复用
        } else { // 非预加载，复用已有rootView
            // Relies on cloneFragment having set rootView; if it is null, setupViews returns early
            // and this method returns null, so the fragment has no view.
            rootView = this.rootView;
        }
        // Runs on both paths so the shared views are rebound to whichever fragment is creating its
        // view now.
        setupViews(rootView);
        ReportDataUtils.builder().setAction("android_url_preload_frgt_onCreateView").setExt1(url).send();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible is forwarded; becoming hidden is ignored here.
        if (isVisibleToUser) { // 可见时通知webview
            if (mtWebView != null) {
                mtWebView.onPageResumeStart();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mtWebView != null) {
            mtWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mtWebView != null) {
            mtWebView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private View createContentView(Context context) {
        // The wrapper lets the views start on the inflater's context and later be rebased onto
        // another fragment's context by rebindContexts.
        MutableContextWrapper mutableContext = new MutableContextWrapper(context);
        FrameLayout contentLayout = new FrameLayout(mutableContext);

        webViewWrapper = new WebViewWrapper(mutableContext, "default");
        mtWebView = webViewWrapper.getMtWebView();
        // Width is the screen width in pixels and height matches the parent; setupWebView sets the
        // same size again on the preload path.
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(DensityUtils.getScreenWidth(getContext()), ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webViewWrapper, webViewParams);

        titleView = new MTTitleView(mutableContext);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setPadding(DensityUtils.dp2px(16f), 0, DensityUtils.dp2px(10f), 0);
        // Added after the web view, so the FrameLayout draws the title over the top of it, with
        // 16dp left and 10dp right padding.
        contentLayout.addView(titleView, titleParams);

        return contentLayout;
    }

    private void setupViews(View rootView) {
        if (rootView == null) {
            return;
        }
        // Contexts are rebound first so the title bar and web view setup that follows run against
        // this fragment's context.
        rebindContexts();
        setupTitleBar();
        setupWebView();
    }

    /*************************************** 初始化 ***************************************/

    // 将view的MutableContextWrapper绑定到当前页面的context
    private void rebindContexts() {
        if (titleView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) titleView.getContext()).setBaseContext(getContext());
        }
        if (mtWebView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) mtWebView.getContext()).setBaseContext(getContext());
        }
    }

    // 初始化标题栏
    private void setupTitleBar() {
        // Preload only: wipes any previous title and menu and shows the default title.
        if (preload) {
            titleView.clearTitle(); // 清除标题
            titleView.clearMenu(); // 清空菜单
            titleView.setTitle("购物猫猫", false); // 设置默认标题
        }
        titleView.setStatusBarHeightInPx(StatusBarUtils.getStatusBarHeight((Context) getActivity()));

        // setupTitleBar runs before setupWebView, so titleDelegate here is the one copied by
        // cloneFragment; on a fragment that was not cloned it is still null at this point.
        if (!preload) {
            immersionBar = ImmersionBar.a(this); // 动态更改状态栏
            immersionBar.d(false).c(true).a(true).b();

            titleView.setStatusBarDelegate(titleDelegate); // 状态栏样式受titleView影响
            titleView.setOnXCXMenuClickListener(new DefaultMenuDialog()); // 点击菜单弹出默认菜单
            // The back button goes through mtWebView.back(false), the same call handleKeyDown
            // makes for the hardware back key.
            titleView.setBackClickListener(new TitleClickListener() { // 点击返回交给webview回退
                @Override
                public void onClick() {
                    mtWebView.back(false);
                }
            });
        }
    }

    // 初始化webview
    private void setupWebView() {
        // Page callbacks go to whichever fragment last ran setupViews, so a clone takes them over
        // from its source.
        mtWebView.bindPage(this); // WebView状态回调初始化
        // Created only once; a clone inherits the delegate and keeps using it.
        if (titleDelegate == null) {
            titleDelegate = new WebViewTitleDelegate(titleView, mtWebView, webViewWrapper);
            mtWebView.setWebViewTitleDelegate(titleDelegate);
        }
        // Only the preload path loads; a clone keeps the page that is already loaded.
        if (preload) { // 预加载的（通过url加载）
            FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(DensityUtils.getScreenWidth(getContext()), ViewGroup.LayoutParams.MATCH_PARENT);
            mtWebView.setLayoutParams(webViewParams);

            // Activity starts and permission requests from the web view are routed through this
            // fragment.
            mtWebView.setMtSource(new FragmentSource());

            mtWebView.loadUrl(url);
            // This fragment is registered as the LoadStateListener, whose loadData reloads url.
            loadingLayout = LoadingHelper.Builder.with(getContext()).loadingLayout(R.layout.loadpage_loading).errorLayout(R.layout.view_common_error).callback(this) // 设置loading/error布局
                    .retryViewId(R.id.error_retry) // 重试按钮
                    .wrap(mtWebView.wrapWithRefresh()); // 包装下拉刷新
        }
    }

    /**
     * 点击返回键时
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed whenever a web view exists, whether or not it has history;
        // false lets the caller handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mtWebView != null) {
                mtWebView.back(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mtWebView != null) {
            mtWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Forwards results straight to the web view without calling super.
        if (mtWebView != null) {
            mtWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*************************************** 管理方法 ***************************************/

    public MTWebView getWebView() {
        return mtWebView;
    }

    /**
     * The parameter is named isCache but sets preload.
     */
    public void setPreload(boolean isCache) {
        this.preload = isCache;
    }

    public boolean isPreload() {
        return preload;
    }

    /**
     * 是否有效的可加载url的WebViewFragment
     */
    public boolean isLoadable() {
        // Requires a non-empty url and a web view whose state is not ERROR; for example, a set url
        // whose web view is in ERROR gives false.
        return !TextUtils.isEmpty(url) && (mtWebView != null && mtWebView.getState() != WebViewState.ERROR);
    }

    public String getUrl() {
        return url;
    }

    /**
     * 复制一个持有相同view/webview的fragment，并将rootView从原父布局移除
     */
    public WebPreloadFragment cloneFragment() {
        // The copy keeps the same preload value; switching it to the reuse path is up to the
        // caller through setPreload.
        WebPreloadFragment fragment = new WebPreloadFragment();
        fragment.setPreload(preload);
        fragment.immersionBar = this.immersionBar;

        fragment.rootView = this.rootView;
        fragment.webViewWrapper = this.webViewWrapper;
        fragment.mtWebView = this.mtWebView;
        fragment.titleView = this.titleView;
        fragment.titleDelegate = this.titleDelegate;
        fragment.loadingLayout = this.loadingLayout;

        fragment.url = this.url;

        // An Android view can have only one parent, so the root view is removed from its current
        // parent before the new fragment adds it; the source fragment keeps its references.
        if (this.rootView != null && this.rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        return fragment;
    }

    @Override
    public void loadData() {
        // Reloads the same url; does nothing before the web view exists.
        if (mtWebView != null) {
            mtWebView.loadUrl(url);
        }
    }

    /*************************************** DownloadListener / MTWebView.MTSource ***************************************/

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads are not handled in the web view; the URL is handed to whichever app handles
        // ACTION_VIEW for it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Lets the web view start activities and request permissions through this fragment, so the
     * results come back through onActivityResult and onRequestPermissionsResult.
     */
    private class FragmentSource implements MTWebView.MTSource {

        @Override
        public void startActivity(Intent intent) {
            WebPreloadFragment.this.startActivity(intent);
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            WebPreloadFragment.this.startActivityForResult(intent, requestCode);
        }

        @Override
        public void requestPermissions(int requestCode, String[] permissions) {
            // Runtime permissions exist only from API 23 (M); below that the request is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WebPreloadFragment.this.requestPermissions(permissions, requestCode);
            }
        }

        @Override
        public boolean shouldShowRequestPermissionRationale(String permission) {
            // Below API 23 this always answers false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return WebPreloadFragment.this.shouldShowRequestPermissionRationale(permission);
            }
            return false;
        }
    }

    /*************************************** WebViewPage ***************************************/

    @Override
    public void setPageTitle(String titleIconUrl, final CharSequence title, final boolean noTransition) {
        // An empty title leaves the current title unchanged.
        if (titleView == null || TextUtils.isEmpty(title)) {
            return;
        }
        // With an icon URL the title changes only once the bitmap loads or fails; until then the
        // previous title stays.
        if (!TextUtils.isEmpty(titleIconUrl)) {
            ImageLoader.getInstance().loadBitmap(titleIconUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    applyBitmap(resource, transition);
                }

                public void applyBitmap(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // The title text and the loaded icon are shown together as a single title
                    // item.
                    TitleTextItem titleTextItem = new TitleTextItem(String.valueOf(title));
                    titleTextItem.icon = resource;
                    titleView.setTitleItem(titleTextItem, noTransition);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // 加载失败，直接显示主标题
                    titleView.setTitle(String.valueOf(title), noTransition);
                }
            });
        } else {
            titleView.setTitle(String.valueOf(title), noTransition);
        }
    }

    @Override
    public void changeTitleView(String titleBgUrl, String titleBgColor, String titleTextColor) {
        // The bottom divider is shown only when neither a background image nor a background color
        // is given.
        if (TextUtils.isEmpty(titleBgUrl) && TextUtils.isEmpty(titleBgColor)) {
            titleView.setShowBottomDividerLine(true);
        } else {
            titleView.setShowBottomDividerLine(false);
        }

        if (!TextUtils.isEmpty(titleBgUrl)) {
            // The background image loads asynchronously; an empty URL clears it at once.
            ImageLoader.getInstance().loadBitmap(titleBgUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    applyBitmap(resource, transition);
                }

                public void applyBitmap(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    titleView.setBgBmp(resource);
                }
            });
        } else {
            titleView.setBgBmp(null);
        }

        if (!TextUtils.isEmpty(titleBgColor)) {
            try {
                // Color.parseColor accepts forms such as "#FF0000" or "red"; a value like "abc"
                // throws, is logged, and leaves the previous background color.
                int bgColor = Color.parseColor(titleBgColor);
                titleView.setBgColor(bgColor);
            } catch (Exception e) {
                LogUtils.error("changeTitleView: bg color parse exception", e);
            }
        } else {
            titleView.resetBgColor();
        }

        // Starts from the default, so a text color that is empty or fails to parse, such as "xyz",
        // ends up as 0xff333333.
        int textColor = defaultTitleTextColor;
        if (!TextUtils.isEmpty(titleTextColor)) {
            try {
                textColor = Color.parseColor(titleTextColor);
            } catch (Exception e) {
                LogUtils.error("changeTitleView: txt color parse exception", e);
            }
        }
        titleView.setTitleTextColor(textColor);
    }

    @Override
    public void addTitleLeftBtn(CharSequence text, int iconRes, View.OnClickListener listener) {

    }

    @Override
    public void addTitleRightBtn(final WebViewTitleItem item) {
        // Adds one icon item at a time; the item's listener is checked for null only when it is
        // clicked.
        titleView.addRightItems(new TitleIconItem[]{new TitleIconItem(item.itemId, item.iconInLight, item.iconInDark, new TitleClickListener() {
            @Override
            public void onClick() {
                if (item.onClickListener != null) {
                    item.onClickListener.onClick(titleView);
                }
            }
        })});
    }

    @Override
    public void removeTitleRightBtn(String itemId) {
        if (titleView != null) {
            titleView.removeRightItem(itemId);
        }
    }

    @Override
    public void onClosePage() {
        // Closes the whole hosting activity, not just this fragment.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onResetPageStatus() {
        // Restores the same defaults the preload path sets, and also clears the background image
        // and color.
        titleView.clearMenu(); // 清空菜单
        titleView.clearTitle(); // 清除标题
        titleView.setBgBmp(null); // 清除背景图
        titleView.setTitle("购物猫猫", false); // 设置默认标题
        titleView.resetBgColor(); // 重置背景色

        // loadingLayout exists only after the preload path has set it up, or after a clone has
        // copied it.
        if (loadingLayout != null) {
            loadingLayout.showContent(); // 隐藏errorLayout/loadingLayout
        }
    }

    @Override
    public void onPageLoadStart() {
        if (loadingLayout != null) {
            loadingLayout.showLoading();
        }
    }

    @Override
    public void onPageLoadProgressChanged(int progress) {

    }

    @Override
    public void onPageLoadFinish() {
        if (loadingLayout != null) {
            loadingLayout.showContent();
        }
    }

    @Override
    public void onPageLoadError() {
        // The error layout is what offers the retry button registered in setupWebView.
        if (loadingLayout != null) {
            loadingLayout.showError(0, "");
        }
    }

    @Override
    public void loadRetry() {

    }

    @Override
    public Map<String, String> buildProcessMaps() {
        // Returns the live map, so callers see and can change the tracking parameters directly.
        return trackParams;
    }
}
