/*
 * Hosts the mall's H5 pages in a Tencent X5 WebView and decides per URL whether page scripts get
 * the native bridge. A load passes through `loadUrl`, which runs `safeHost`, turns the bridge on
 * or off, applies title style from query parameters, starts a pre-request and rewrites the URL to
 * a snapshot or mapped link with common params. The page-load callbacks update the shared `state`
 * and `loading` flags, send tracking maps, and notify the bound `WebViewPage` and registered
 * listeners, in that order. Visibility changes time page-leave reports, and they run work that was
 * queued while the view was hidden. `release()` must be the last call on an instance, because it
 * tears down every helper and destroys the engine.
 */
package com.brimevex.mall.business.home.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.manager.FeatureManager;
import com.solrato.base.env.AppStateUtils;
import com.solrato.middle.libs.cpc.CpcAdManager;
import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.http.HttpConfig;
import com.brimevex.mall.scheme.SchemeUriHelper;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.tracker.TrackerManager;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.cpc.CpcCompatUtils;
import com.brimevex.mall.view.title.ColorMode;
import com.brimevex.mall.view.title.LayoutMode;
import com.brimevex.mall.webview.CheckWebAliveHelper;
import com.brimevex.mall.webview.H5BindEventHelper;
import com.brimevex.mall.webview.H5PreRequestHelper;
import com.brimevex.mall.webview.H5SnapShotHelper;
import com.brimevex.mall.webview.JsToNative;
import com.brimevex.mall.webview.MtWebChromeClient;
import com.brimevex.mall.webview.MtWebClient;
import com.brimevex.mall.webview.OnPageLoadStateChangeListener;
import com.brimevex.mall.webview.URLMapper;
import com.brimevex.mall.webview.WebViewPage;
import com.brimevex.mall.webview.WebViewState;
import com.brimevex.mall.webview.WebViewTitleDelegate;
import com.brimevex.mall.webview.bean.UrlResourceBean;
import com.brimevex.mall.webview.bean.WebViewTitleItem;
import com.brimevex.mall.webview.checker.Hook;
import com.brimevex.mall.webview.checker.InflateChecker;
import com.brimevex.mall.webview.process.action.ActionProcess;
import com.report.PageInfo;
import com.report.ReportPage;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tujin.base.CrashReporter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * WebView subclass that sits between H5 content and native screens: it routes page loads, JS
 * callbacks, activity and permission results, title styling and refresh controls, and keeps load
 * and visibility state for tracking.
 */
public class MTWebView extends WebView {
    private static final String TAG = "MTWebView";

    /**
     * Prefix matched without regard to case by `isJsUrl`; script URLs skip the host check and
     * every URL rewrite and go straight to the engine.
     */
    private static final String JS_SCHEME = "javascript";
    /**
     * Name under which `jsToNative` is exposed to page scripts; `enableBridge` adds it and
     * `disableBridge` removes it, depending on the host of the URL being loaded.
     */
    private static final String JS_INTERFACE_NAME = "AndroidJS";
    /**
     * Second interface name, registered only when CPC is enabled and the ad manager returns a
     * bridge object; `disableBridge` does not touch it.
     */
    private static final String CPC_JS_INTERFACE_NAME = "cpcAndroid";

    /**
     * Key in `processMaps` whose value is the text form of `isUrlReplaced()` at the time the map
     * was first built.
     */
    private static final String RESOURCE_FLAG = "resource_flag";
    /**
     * Bridge object given to page scripts; created once in `init` and released in `release()`.
     */
    private JsToNative jsToNative;

    private static final boolean debug = false;
    /**
     * Callbacks keyed by `makeActivityResultKey(requestCode)`; the map is created on first
     * registration.
     */
    private ArrayMap<String, ActivityResultCallBack> activityResultCallBacks;
    /**
     * Permission callbacks use the same key format; the map is created on first registration.
     */
    private ArrayMap<String, PermissionResultCallBack> permissionResultCallBacks;

    /**
     * Work deferred until the page becomes visible; `setVisibilityChange(true)` runs it in
     * insertion order.
     */
    private Queue<Runnable> pageVisibleRunnable;
    /**
     * Receives layout style, color mode, alpha and scroll events; while it is null every title
     * change is a no-op and the getters return defaults.
     */
    private WebViewTitleDelegate webViewTitleDelegate;

    /**
     * Host that starts activities and requests permissions for the page; cleared in `release()`.
     */
    private MTSource mtSource;

    /**
     * Tracks whether AndroidJS is currently registered, so repeated `enableBridge`/`disableBridge`
     * calls do nothing.
     */
    private boolean isBridgeEnable = false;

    /**
     * Every constructor calls `init()` after `super`, so settings, bridge, clients and event-bus
     * registration exist however the view is created.
     */
    public MTWebView(Context context) {
        super(context);
        init();
    }

    public MTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MTWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MTWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    /**
     * Becomes true only at the end of `release()`; the `executeJs` polling loop checks it to stop.
     */
    public boolean isReleased() {
        return released;
    }

    public H5BindEventHelper getH5BindEventHelper() {
        return h5BindEventHelper;
    }

    /**
     * Forwards back and pull-to-refresh events to the page; `release()` sets it to null, which is
     * why callers check it first.
     */
    private H5BindEventHelper h5BindEventHelper;

    public boolean isLoading() {
        return loading;
    }

    /**
     * 当前页面的状态,在OnPageLoadStateChangeListener回调之前变更
     */
    public WebViewState getState() {
        return state;
    }

    /**
     * Starts at IDLE; `onPageLoadStarted`, `onPageLoadFinished`, `onPageLoadError` and
     * `loadUrlWithState` move it between LOADING, SUCCESS and ERROR.
     */
    private WebViewState state = WebViewState.IDLE;
    /**
     * 是否正在加载页面
     */
    private boolean loading = false;
    /**
     * 当前页面是否可见,需要和页面上的onResume和onPause同步
     */
    private boolean pageVisible = true;
    /**
     * MTWebView是否已经被回收了
     */
    private boolean released = false;

    /**
     * 登录状态发生变化时，是否需要重新加载页面，默认为true，重新加载
     */
    private boolean needReloadAfterLoginStateChange = true;

    /**
     * 初始化
     */
    private void init() {
        // Scroll bars and the overscroll effect are turned off for the embedded page.
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // `jsToNative` must exist before `enableBridge`, which registers it under AndroidJS.
        jsToNative = new JsToNative(this);
        enableBridge();

        // Both helpers must be created before any load, because `onPageLoadStarted`, `back` and
        // `setVisibilityChange` use them.
        h5BindEventHelper = new H5BindEventHelper(this);
        checkWebAliveHelper = new CheckWebAliveHelper(this);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        WebSettings webSettings = getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        // The user agent comes from HttpConfig; `loginStatusChange` sets it again on login, logout
        // and prime-state events.
        webSettings.setUserAgentString(HttpConfig.userAgent());
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        webSettings.setUseWideViewPort(true);
        // JavaScript is required for the bridge and for the callback methods below; `release()`
        // turns it off again.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportMultipleWindows(true);
        //禁止系统设置的字体大小影响网页,默认100%大小
        webSettings.setTextZoom(100);
        //debug模式设置chrome调试webView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !AppStateUtils.isReleaseEnv()) {
            // Remote debugging of page contents is enabled only outside the release environment.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        setWebViewClient(new MtWebClient());
        setWebChromeClient(new MtWebChromeClient());

        // Subscribes the `@Subscribe` methods below to login, logout and prime-state events; only
        // `release()` unregisters, so an instance that is never released stays subscribed.
        EventBusHelper.register(this);
        // The hook must be set before the first `onPageLoadStarted`, which calls
        // `inflateChecker.beginLoadUrl`.
        initInflateChecker();
    }

    /**
     * Reporting page used for page-leave timing and for first-screen reports from the inflate
     * hook.
     */
    private ReportPage page;

    public ReportPage getPage() {
        return page;
    }

    /**
     * 此方法会被调用多次，此时如果两个页面的Info相同则会产生leavePage事件
     *
     * @param page
     */
    public void setPage(ReportPage page) {
        LogUtils.d("==> report page leave set page:[" + (page == null ? "" : page.getPageInfo()) + "]from[" + (this.page == null ? "" : this.page.getPageInfo()) + "]");
        // `equal` starts true. When both old and new pages are set, it becomes the result of
        // comparing the current PageInfo's string form with the new page's string form. When only
        // the old page is set it stays true, and it becomes false only when both are null.
        // Example: old page A with new page null reports a leave for A.
        boolean equal = true;
        if (this.page != null) {
            PageInfo pageInfoThis = this.page.getPageInfo();
            if (page != null) {
                equal = pageInfoThis.toString().equals(page.toString());
            }
        } else if (page == null) {
            equal = false;
        }
        if (equal) {
            // The leave is reported before `this.page` is replaced, so the elapsed time is charged
            // to the outgoing page.
            reportPageLeave();
        }
        this.page = page;
    }

    /**
     * Does nothing if `isBridgeEnable` is already set. Otherwise it re-adds AndroidJS, removing it
     * first so the name is not bound twice. When CPC is on, it also asks CpcAdManager for an extra
     * bridge whose callback strings are loaded through `super.loadUrl`, bypassing this class's
     * host check.
     */
    public void enableBridge() {
        if (isBridgeEnable) {
            return;
        }
        this.removeJavascriptInterface(JS_INTERFACE_NAME);
        addJavascriptInterface(jsToNative, JS_INTERFACE_NAME);
        if (CpcCompatUtils.isCpcEnabled()) {

            // Empty strings from the ad bridge are dropped. Above KitKat the load is posted to the
            // view's queue; otherwise, or if posting throws, it loads directly on the calling
            // thread.
            Object bridge = CpcAdManager.getInstance().createBridge(getContext(), null, s -> {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                MTWebView.super.loadUrl(s);
                            }
                        });
                    } else {
                        MTWebView.super.loadUrl(s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MTWebView.super.loadUrl(s);
                }
            });
            // The old cpcAndroid object is removed before the new one is added, and the new one is
            // added only when `createBridge` returned non-null.
            removeJavascriptInterface(CPC_JS_INTERFACE_NAME);
            if (bridge != null) {
                addJavascriptInterface(bridge, CPC_JS_INTERFACE_NAME);
            }
        }
        isBridgeEnable = true;
    }

    /**
     * Removes only AndroidJS; `loadUrl` calls this when a target host is not allowed.
     */
    public void disableBridge() {
        if (!isBridgeEnable) {
            return;
        }
        this.removeJavascriptInterface(JS_INTERFACE_NAME);
        isBridgeEnable = false;
    }

    /**
     * Rules in order: an empty URL returns false, and a URL without a scheme returns true. For
     * http or https, the host must end with the built-in suffix or match an entry of the config's
     * h5_domain list, and a missing host returns false. Any other scheme passes only if it is
     * javascript or file. Scheme and host are lowercased first, so letter case never changes the
     * answer.
     */
    public static boolean safeHost(String url) {
        LogUtils.d(TAG, "safeHost: " + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return true;
        }
        String lowerScheme = scheme.toLowerCase();
        if (lowerScheme.equals("http") || lowerScheme.equals("https")) {
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            host = host.toLowerCase();
            if (host.endsWith(".mall.example")) {
                return true;
            }
            // Read from CommonModel on every call rather than cached, so config changes apply to
            // the next load.
            List<String> h5_domain = CommonModel.getInstance().getCommonEntity().getH5_domain();
            // Entries are tried only when the helper check on the list returns false; otherwise
            // the URL is rejected.
            if (!com.imnjh.imagepicker.util.a_2.a(h5_domain)) {
                for (String domain : h5_domain) {
                    if (matchesDomain(host, domain)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
        return JS_SCHEME.equals(lowerScheme) || "file".equals(lowerScheme);
    }

    /**
     * A leading-dot entry matches its subdomains and the bare domain. A plain entry matches
     * exactly or as a dot-separated suffix. Example: entry "shop.com" accepts "a.shop.com" but not
     * "myshop.com", and ".shop.com" accepts both "a.shop.com" and "shop.com". Only the entry is
     * lowercased here; the caller has already lowercased the host.
     */
    private static boolean matchesDomain(String host, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        String d = domain.toLowerCase();
        if (d.startsWith(".")) {
            return host.endsWith(d) || host.equals(d.substring(1));
        }
        return host.equals(d) || host.endsWith("." + d);
    }

    /**
     * Created when the field is initialised; the null checks in `loadUrl` and `getRequestData`
     * still guard it.
     */
    private H5PreRequestHelper preRequestHelper = new H5PreRequestHelper();

    /**
     * Compares the first 11 characters ("javascript" plus the colon) without regard to case; null
     * returns false.
     */
    private static boolean isJsUrl(String url) {
        return url != null && url.regionMatches(true, 0, JS_SCHEME + ":", 0, JS_SCHEME.length() + 1);
    }

    /**
     * Script URLs load unchanged. Allowed hosts enable the bridge, apply
     * `__modelstate`/`__modelstyle` from the query, start a pre-request, and load the snapshot
     * path or URLMapper link with common params appended. Disallowed hosts drop AndroidJS and load
     * the URL as given, with no rewrite.
     */
    @Override
    public void loadUrl(String url) {
        if (isJsUrl(url)) {
            super.loadUrl(url);
            return;
        }
        String safeUrl = url;
        if (safeHost(safeUrl)) {
            enableBridge();
            changeTitleByUrl(url);
            if (preRequestHelper != null) {
                preRequestHelper.preRequest(safeUrl);
            }
            // Kept in a field so that `isUrlReplaced`, `processMaps` and the first-screen report
            // can tell whether a replacement resource was used.
            trueUrl = H5SnapShotHelper.getInstance().getPathOfSnapshot(safeUrl);
            if (trueUrl == null) {
                // Used only when no snapshot path exists for the URL.
                trueUrl = URLMapper.mapToLocal(safeUrl);
            }
            // Common params are appended to the chosen link, not to the original URL.
            super.loadUrl(injectCommonParams(trueUrl.getLink()));
        } else {
            LogUtils.e("JS_TO_NATIVE", "命中非示例商城域名的H5请求，链接为[" + url + "]");
            disableBridge();
            super.loadUrl(safeUrl);
        }
    }

    /**
     * Same flow as `loadUrl(String)`, with the extra headers passed on in both branches.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (isJsUrl(url)) {
            super.loadUrl(url, additionalHttpHeaders);
            return;
        }
        String safeUrl = url;
        if (safeHost(safeUrl)) {
            enableBridge();
            changeTitleByUrl(url);
            if (preRequestHelper != null) {
                preRequestHelper.preRequest(safeUrl);
            }
            trueUrl = H5SnapShotHelper.getInstance().getPathOfSnapshot(safeUrl);
            if (trueUrl == null) {
                trueUrl = URLMapper.mapToLocal(safeUrl);
            }
            super.loadUrl(injectCommonParams(trueUrl.getLink()), additionalHttpHeaders);
        } else {
            LogUtils.e("JS_TO_NATIVE", "命中非示例商城域名的H5请求，链接为[" + url + "]");
            disableBridge();
            super.loadUrl(safeUrl, additionalHttpHeaders);
        }
    }

    /**
     * Reflects the most recent allowed-host load that set `trueUrl`; false before any such load.
     */
    public boolean isUrlReplaced() {
        return trueUrl != null && trueUrl.isReplaced();
    }

    private UrlResourceBean trueUrl;

    @Override
    public void reload() {
        super.reload();
    }

    /**
     * 由于加载时在webViewClient中有代码，而webViewClient中无法获取url，所以此处先变更状态
     */
    public void loadUrlWithState(String url) {
        if (!TextUtils.isEmpty(url)
                && (url.startsWith("http")
                || url.startsWith("file"))) {
            loading = true;
            state = WebViewState.LOADING;
        }
        loadUrl(url);
    }

    /**
     * Reloads when the width changes after the first layout. An old width of 0 marks the first
     * size and is skipped, and changes to height alone never reload.
     */
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        if (w != ow && ow != 0) {
            reload();
        }
    }

    /**
     * With `exact` true the view takes width×height. With `exact` false it keeps the measured
     * width and scales the height to the requested ratio, and does nothing if the ratio already
     * matches. Example: measured 1080×500 with request 750×1000 gives 500·750 ≠ 1080·1000, so the
     * height becomes 1080·1000/750 = 1440. Without layout params, the requested width and height
     * are used instead.
     */
    public void setViewSize(int width, int height, boolean exact) {
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        if (measuredWidth != width || measuredHeight != height) {
            // 非精准宽高时，保持目标宽高比不变
            if (exact || measuredHeight * width != measuredWidth * height) {
                // 精准宽高，手动指定宽高
                if (exact) {
                    measuredWidth = width;
                    measuredHeight = height;
                } else {
                    // 按照当前宽度，进行缩放
                    measuredHeight = measuredWidth * height / width;
                }

                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = measuredWidth;
                    layoutParams.height = measuredHeight;
                    requestLayout();
                } else {
                    setLayoutParams(new ViewGroup.LayoutParams(width, height));
                }
            }
        }
    }

    /**
     *注入常用参数
     */
    private String injectCommonParams(String url) {
        return SchemeUriHelper.appendCommonParams(this.getContext(),url);
    }

    /**
     * Matches against each constant's wire value, so "x-feature" matches and "x_feature" does not.
     */
    public static boolean isAppInfoKey(String key){
        return CommonUrlParam.contains(key);
    }

    /**
     * 调用H5的回调
     *
     * @param callback
     * @param args
     */
    public boolean doCallback(final String callback, final Object... args) {
        // Null or empty args return false without touching the page. One argument is serialized on
        // its own and several as an array, and a serialization failure returns false. True means
        // the call ran or was posted, not that the page handled it.
        if (args == null || args.length == 0) {
            return false;
        } else {
            final String json;
            try {
                if (args.length == 1) {
                    json = JsonUtils.toJson(args[0]);
                } else {
                    json = JsonUtils.toJson(args);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("doCallback", callback + ":" + json);
                    // Calls `JSBridge.OnCallBack(json,'callback')` through `loadUrl`, which sends
                    // script URLs straight to the engine. The callback name sits inside single
                    // quotes, so it must not contain one.
                    MTWebView.this.loadUrl("javascript:" + "JSBridge.OnCallBack(" + json + ",'" + callback + "')");
                }
            };
            // Runs synchronously on the main thread; from any other thread it is posted to the
            // static main-looper handler.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                handler.post(runnable);
            } else {
                runnable.run();
            }
            return true;
        }
    }

    /**
     * 调用H5的回调,通过evaluateJavascript执行并回传结果
     *
     * @param jsCallback
     * @param valueCallback
     * @param args
     */
    public boolean evaluateCallBack(final String jsCallback, final ValueCallback<String> valueCallback, final Object... args) {
        // Uses the same argument and threading rules as `doCallback`, but calls
        // `evaluateJavascript`, so `valueCallback` receives the expression's result.
        if (args == null || args.length == 0) {
            return false;
        } else {
            final String json;
            try {
                if (args.length == 1) {
                    json = JsonUtils.toJson(args[0]);
                } else {
                    json = JsonUtils.toJson(args);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("doCallback", jsCallback + ":" + json);
                    MTWebView.this.evaluateJavascript("JSBridge.OnCallBack(" + json + ",'" + jsCallback + "')", valueCallback);
                }
            };
            if (Looper.getMainLooper() != Looper.myLooper()) {
                handler.post(runnable);
            } else {
                runnable.run();
            }
            return true;
        }
    }

    /**
     * One handler shared by all instances and bound to the main looper; `release()` does not
     * remove runnables already posted to it.
     */
    static private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Order matters. A button press is first offered to the page through `h5BindEventHelper`,
     * while gestures skip that step. Next, web history is popped, and only with no history left is
     * the page closed, if `needClosePage` is set. Returns true when the back action was consumed
     * here.
     */
    public boolean back(boolean isGestureGoBack, boolean needClosePage) {
        if (!isGestureGoBack && h5BindEventHelper != null && h5BindEventHelper.sendGoBackEvent()) {//用户点击的是返回按钮，事件上交给h5处理
            return true;
        } else if (this.canGoBack()) {
            this.goBack();
            return true;
        } else {//网页已经不能再返回了关闭页面
            if (needClosePage) {
                closePage();
            }
            return false;
        }
    }

    /**
     * Closes the page by default when there is no history left.
     */
    public boolean back(boolean isGestureGoBack) {
        return back(isGestureGoBack, true);
    }

    /**
     * Host operations the page's actions need: starting activities and requesting permissions for
     * this view.
     */
    public interface MTSource {
        void startActivityForResult(Intent intent, int requestCode);

        boolean shouldShowRequestPermissionRationale(String permission);

        void requestPermissions(int requestCode, String[] permission);

        void startActivity(Intent intent);
    }

    public interface OnWebViewScrollChangedListener {
        void onScrollChanged(MTWebView webView, int left, int top, int oldLeft, int oldTop);
    }

    /**
     * Unwraps a MutableContextWrapper to its base context and falls back to `getContext()`. If the
     * result is not an Activity while the view has a parent, outside the test environment, a
     * Throwable is reported to CrashReporter, and the context is still returned.
     */
    public Context getRealContext() {
        Context context = null;
        if (getContext() instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) getContext()).getBaseContext();
        }
        if (context == null) {
            context = getContext();
        }
        if (!(context instanceof Activity) && getParent() != null && !AppStateUtils.isTestEnv()) {
            CrashReporter.report(new Throwable("Context of WebView is not Activity" + context.getClass().getSimpleName()));
        }
        return context;
    }

    private WebViewPage webViewPage;

    /**
     * Null is ignored, so only `unBindPage` and `release()` clear the binding.
     */
    public void bindPage(WebViewPage webViewPage) {
        if (webViewPage == null) {
            return;
        }
        this.webViewPage = webViewPage;
    }

    /**
     * Clears the binding only if the same instance is bound, so an older page cannot drop a newer
     * page's binding.
     */
    public void unBindPage(WebViewPage webViewPage) {
        if (this.webViewPage == webViewPage) {
            this.webViewPage = null;
        }
    }

    public void closePage() {
        if (webViewPage != null) {
            webViewPage.onClosePage();
        }
    }

    /**
     * Title and close calls are forwarded to the bound page and dropped silently when no page is
     * bound.
     */
    public void setPageTitle(String title, CharSequence rightText, boolean isDarkText) {
        if (webViewPage != null) {
            webViewPage.setPageTitle(title, rightText, isDarkText);
        }
    }

    /**
     * IDs of title buttons added during the current load; `onPageLoadStarted` clears it so a new
     * page can add the same IDs again.
     */
    private HashSet<String> btnIds;

    /**
     * Duplicate itemIds are ignored. The ID is recorded even when no page is bound, so a later add
     * with that ID is skipped until the next load start.
     */
    public void addTitleRightBtn(WebViewTitleItem titleItem) {
        if (titleItem == null) {
            return;
        }
        if (btnIds == null) {
            btnIds = new HashSet<>();
        } else if (btnIds.contains(titleItem.itemId)) {
            return;
        }
        btnIds.add(titleItem.itemId);
        if (webViewPage != null) {
            webViewPage.addTitleRightBtn(titleItem);
        }
    }

    /**
     * Removes the ID from `btnIds` (guarded by the helper check) and always asks the bound page to
     * remove the button.
     */
    public void removeTitleRightBtn(String btnId) {
        if (TextUtils.isEmpty(btnId)) {
            return;
        }
        if (!com.imnjh.imagepicker.util.a_2.a(btnIds)) {
            btnIds.remove(btnId);
        }
        if (webViewPage != null) {
            webViewPage.removeTitleRightBtn(btnId);
        }
    }

    public void changeTitleView(String title, String subTitle, String navStyle) {
        if (webViewPage != null) {
            webViewPage.changeTitleView(title, subTitle, navStyle);
        }
    }

    /**
     * Left and right buttons share one ID set, so IDs must be unique across both sides; the ID
     * itself is not passed to the page.
     */
    public void addTitleLeftBtn(String id, CharSequence text, int drawableRes, View.OnClickListener onClickListener) {
        if (btnIds == null) {
            btnIds = new HashSet<>();
        } else if (btnIds.contains(id)) {
            return;
        }
        btnIds.add(id);
        if (webViewPage != null) {
            webViewPage.addTitleLeftBtn(text, drawableRes, onClickListener);
        }
    }

    /**
     * 外界调用该方法，设置不需要跟随登录状态变化而重新加载,默认需要重新加载
     *
     * @param needReloadAfterLoginStateChange
     */
    public void setNeedReloadAfterLoginStateChange(boolean needReloadAfterLoginStateChange) {
        this.needReloadAfterLoginStateChange = needReloadAfterLoginStateChange;
    }

    /**
     * Always refreshes the user agent. When a reload is wanted, it happens now if the page is
     * visible, or is queued until `setVisibilityChange(true)`. Several events while hidden queue
     * several reloads.
     */
    private void loginStatusChange() {
        getSettings().setUserAgentString(HttpConfig.userAgent());
        if (!needReloadAfterLoginStateChange) {
            return;
        }
        if (isPageVisible()) {
            reload();
        } else {
            addPageVisibleRunnable(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    }

    /**
     * All three subscriptions run on the main thread and are handled the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userLoginOut(LoginActivity.LoginEvents.LogoutEvent event) {
        loginStatusChange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userLogin(LoginActivity.LoginEvents.LoginSuccessEvent event) {
        loginStatusChange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void primeTagStatusChanged(FeatureManager.PrimeStateEvent event) {
        loginStatusChange();
    }

    /**
     * Internal codes used only to choose which listener method `notifyListeners` calls.
     */
    private static final int state_load_progress_change = 20;
    private static final int state_load_start = 10;
    private static final int state_load_finish = 30;
    private static final int state_load_error = 40;

    /**
     * The bound page gets the progress first, then listeners receive the same percentage.
     */
    public void onPageLoadProgressChanged(int progress) {
        if (webViewPage != null) {
            webViewPage.onPageLoadProgressChanged(progress);
        }
        notifyListeners(state_load_progress_change, progress);
    }

    /**
     * Query parameter names that `changeTitleByUrl` reads to set the title's color state and
     * layout style.
     */
    private static final String key_modelState = "__modelstate";
    private static final String key_modelStyle = "__modelstyle";


    /**
     * Returns false when no page is bound or the page gives no map. The map is built once per view
     * from the page's entries plus RESOURCE_FLAG. Later events overwrite only the "event" and
     * "interval_duration" keys, so RESOURCE_FLAG keeps the value it had when first built.
     */
    private boolean buildProcessMaps() {
        if (webViewPage == null || webViewPage.buildProcessMaps() == null) {
            return false;
        }
        if (processMaps == null) {
            processMaps = new ArrayMap<>();
            if (webViewPage != null && webViewPage.buildProcessMaps() != null) {
                processMaps.putAll(webViewPage.buildProcessMaps());
            }
            processMaps.put(RESOURCE_FLAG, "" + isUrlReplaced());
        }
        return true;
    }

    /**
     * -1 means no start is pending. A load start or resume start sets it, and `onPageLoadFinished`
     * uses it for interval_duration.
     */
    private long lastLoadStartTime = -1;

    /**
     * State changes first, so `getState()` is current before anyone is told. Then page events are
     * cleared, the page is reset and load_start is tracked. After that the title is re-read from
     * the current URL, button IDs are cleared, listeners are notified, and the first-screen
     * checker restarts for the new URL.
     */
    public void onPageLoadStarted() {
        loading = true;
        state = WebViewState.LOADING;
        if (h5BindEventHelper != null) {
            h5BindEventHelper.clearEvents();
        }
        if (webViewPage != null) {
            webViewPage.onResetPageStatus();
            webViewPage.onPageLoadStart();
            lastLoadStartTime = System.currentTimeMillis();
            if (buildProcessMaps()) {
                processMaps.put("event", "load_start");
                TrackerManager.getInstance().track("webview", webViewPage, processMaps);
            }
        }

        // An empty string makes `changeTitleByUrl` read `getUrl()`, so the parameters of the page
        // now loading are applied.
        changeTitleByUrl("");

        if (btnIds != null) {
            btnIds.clear();
        }
        notifyListeners(state_load_start, 0);
        String url = getUrl();
        // `quit` first stops any check left over from the previous load before a new one starts.
        inflateChecker.quit();
        inflateChecker.beginLoadUrl(url);
    }

    /**
     * Example: a start at 1000 ms and a finish at 1850 ms put interval_duration "850", and
     * `lastLoadStartTime` goes back to -1, so a second finish does not recompute it.
     */
    public void onPageLoadFinished() {
        loading = false;
        state = WebViewState.SUCCESS;
        if (webViewPage != null) {
            webViewPage.onPageLoadFinish();
            if (buildProcessMaps()) {
                if (lastLoadStartTime > 0) {
                    long intervalDuration = System.currentTimeMillis() - lastLoadStartTime;
                    processMaps.put("interval_duration", "" + intervalDuration);
                    lastLoadStartTime = -1;
                }
                processMaps.put("event", "load_finish");
                TrackerManager.getInstance().track("webview", webViewPage, processMaps);
            }
        }

        notifyListeners(state_load_finish, 0);
        // The checker is scheduled only after success, and the hook's `canSkip` also returns true
        // whenever state is not SUCCESS.
        beginInflateCheck();
    }

    /**
     * A pending start is cleared without recording a duration; the tracked event name is
     * resume_error.
     */
    public void onPageLoadError() {
        loading = false;
        state = WebViewState.ERROR;
        if (webViewPage != null) {
            webViewPage.onPageLoadError();
            if (buildProcessMaps()) {
                if (lastLoadStartTime > 0) {
                    lastLoadStartTime = -1;
                }
                processMaps.put("event", "resume_error");
                TrackerManager.getInstance().track("webview", webViewPage, processMaps);
            }
        }
        notifyListeners(state_load_error, 0);
    }

    /**
     * Reused for every tracking call of this view; see `buildProcessMaps`.
     */
    private ArrayMap<String, String> processMaps;
    /**
     * Start of the current visible period in ms. `reportPageLeave` measures from it and resets it,
     * and a value of 0 or less suppresses the report.
     */
    private long resumeTime;

    /**
     * Starts both the page-leave clock and the load clock, so a following `onPageLoadFinished`
     * reports the time since resume.
     */
    public void onPageResumeStart() {
        if (webViewPage != null) {
            resumeTime = System.currentTimeMillis();
            lastLoadStartTime = System.currentTimeMillis();

            if (buildProcessMaps()) {
                processMaps.put("event", "resume_start");
                TrackerManager.getInstance().track("webview", webViewPage, processMaps);
            }
        }
    }

    /**
     * Without a helper the listener gets "{}" at once; otherwise the helper answers for the URL.
     */
    public void getRequestData(String originUrl, H5PreRequestHelper.PreRequestResultListener resultListener) {
        if (preRequestHelper == null && resultListener != null) {
            resultListener.onResult("{}");
        }
        if (preRequestHelper != null) {
            preRequestHelper.fetchPreRequestData(originUrl, resultListener);
        }
    }

    /**
     * Looks up the callback by request code; it stays registered after firing, so the same code
     * can serve later results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultCallBacks == null || activityResultCallBacks.isEmpty()) {
            return;
        }
        String key = makeActivityResultKey(requestCode);
        ActivityResultCallBack callBack = activityResultCallBacks.get(key);
        if (callBack != null) {
            callBack.onActivityResult(this, data, resultCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionResultCallBacks == null || permissionResultCallBacks.isEmpty()) {
            return;
        }
        String key = makeActivityResultKey(requestCode);
        PermissionResultCallBack callBack = permissionResultCallBacks.get(key);
        if (callBack != null) {
            callBack.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Appends "_", so 1001 becomes "1001_". Activity and permission callbacks use the same key but
     * separate maps.
     */
    private static String makeActivityResultKey(int requestCode) {
        return String.valueOf(requestCode) + "_";
    }

    /**
     * Null callbacks are ignored; registering the same code again replaces the earlier callback.
     */
    public void registerActivityResult(int requestCode, ActivityResultCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (activityResultCallBacks == null) {
            activityResultCallBacks = new ArrayMap<>();
        }
        activityResultCallBacks.put(makeActivityResultKey(requestCode), callBack);
    }

    public void registerPermissionCallback(int requestCode, PermissionResultCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (permissionResultCallBacks == null) {
            permissionResultCallBacks = new ArrayMap<>();
        }
        permissionResultCallBacks.put(makeActivityResultKey(requestCode), callBack);
    }


    @Override
    public void onResume() {
        // Restarts the page-leave clock; nothing is reported here.
        super.onResume();
        ReportPage page = getPage();
        PageInfo info = page == null ? null : page.getPageInfo();
        LogUtils.d(TAG, "=====> onResume[" + (info == null ? "" : info.pageId) + "] <=====");
        resumeTime = System.currentTimeMillis();
    }


    @Override
    public void onPause() {
        // Reports the time since `resumeTime` as a page leave; `reportPageLeave` then resets the
        // clock.
        super.onPause();
        ReportPage page = getPage();
        PageInfo info = page == null ? null : page.getPageInfo();
        LogUtils.d(TAG, "=====> onPause[" + (info == null ? "" : info.pageId) + "] <=====");
        reportPageLeave();
    }

    /**
     * Needs a page with a non-empty name and ID and a positive `resumeTime`. Example: resumed at
     * 5000 ms and left at 8200 ms reports 3200 ms and sets `resumeTime` to 8200, so a second leave
     * right after reports only the gap since then.
     */
    private void reportPageLeave() {
        ReportPage pageIn = getPage();
        PageInfo pageInfo = pageIn == null ? null : pageIn.getPageInfo();
        if (pageInfo == null || TextUtils.isEmpty(pageInfo.pageName) || TextUtils.isEmpty(pageInfo.pageId) || resumeTime <= 0) {
            return;
        }

        LogUtils.d("webView report page leave:[" + pageInfo.pageId + "," + (System.currentTimeMillis() - resumeTime) + "]");
        ReportDataUtils.reportPageLeave(pageIn, System.currentTimeMillis() - resumeTime, null);
        resumeTime = System.currentTimeMillis();
    }

    /**
     * Unregisters from the event bus on every call, but the rest runs once, guarded by `released`.
     * It stops the checker and helpers, drops queued work, callbacks, the page binding, listeners
     * and the host, stops loading, and turns off JS. Throwables from detaching and destroying are
     * swallowed, so `released` is still set.
     */
    public void release() {
        EventBusHelper.unregister(this);
        LogUtils.d(TAG, "release _ " + this);
        if (released) {
            return;
        }
        if (inflateChecker != null) {
            inflateChecker.quit();
        }
        if (h5BindEventHelper != null) {
            h5BindEventHelper.release();
            h5BindEventHelper = null;
        }
        if (pageVisibleRunnable != null) {
            pageVisibleRunnable.clear();
            pageVisibleRunnable = null;
        }
        if (activityResultCallBacks != null) {
            activityResultCallBacks.clear();
            activityResultCallBacks = null;
        }
        jsToNative.release();
        webViewPage = null;
        wrOfListeners.clear();
        setMtSource(null);
        stopLoading();
        loading = false;
        getSettings().setJavaScriptEnabled(false);
        clearHistory();

        try {
            ViewParent parent = getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this);
            }
            this.removeAllViews();
            this.clearView();
            this.destroy();
        } catch (Throwable throwable) {
        }
        released = true;
    }

    /**
     * Skipped while a load is in progress; the `&&` calls `mt_refresh` only if the page defines
     * it.
     */
    public void notifyPageRefresh() {
        if (loading) {
            return;
        }
        LogUtils.d(TAG, "notifyH5Refresh");
        loadUrl("javascript:window.mt_refresh&&mt_refresh()");
    }

    private CheckWebAliveHelper checkWebAliveHelper;

    /**
     * Stores the flag and passes 1 or 0 to `mt_onvisibilitychange` if the page defines it.
     * Becoming visible starts resume tracking, redraws, asks for a refresh and checks liveness,
     * while becoming hidden reports the leave. Queued runnables run only on visible, after those
     * steps.
     */
    public void setVisibilityChange(boolean visible) {
        pageVisible = visible;
        LogUtils.d(TAG, "setVisibilityChange:" + visible);
        loadUrl("javascript:window.mt_onvisibilitychange&&mt_onvisibilitychange(" + (visible ? 1 : 0) + ")");
        if (visible) {
            onPageResumeStart();
            postInvalidate();
            notifyPageRefresh();
            checkWebAliveHelper.checkAlive();
        } else {
            reportPageLeave();
        }
        if (visible && pageVisibleRunnable != null) {
            Runnable runnable;
            // `poll` empties the queue as it goes, so each runnable runs once; anything queued
            // during the loop also runs in the same loop.
            while ((runnable = pageVisibleRunnable.poll()) != null) {
                runnable.run();
            }
        }
    }

    public boolean isPageVisible() {
        return pageVisible;
    }

    /**
     * Null is ignored and the queue is created on first use. A runnable waits for the next
     * `setVisibilityChange(true)`, even if the page is visible now.
     */
    public void addPageVisibleRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (pageVisibleRunnable == null) {
            pageVisibleRunnable = new ArrayDeque<>();
        }
        pageVisibleRunnable.offer(runnable);
    }

    /**
     * `data` is inserted into the script as is, so it must already be a valid JS expression such
     * as a JSON literal.
     */
    public void setDataFromNative(String data) {
        String jsMethod = "javascript:window.setDataFromNative(" + data + ")";
        executeJs(jsMethod);
    }

    /**
     * Result string that `executeJs` counts as success; any other evaluation result starts
     * retries.
     */
    private static final String success = "0";

    /**
     * 页面加载成功后执行js方法，若返回结果不成功，以300ms间隔轮询重试，最多10次，直到js方法调用成功
     */
    @SuppressLint("CheckResult")
    private void executeJs(final String jsMethod) {
        // Before SUCCESS a one-shot listener is added instead of running. On finish it runs
        // `executeJs` again and removes itself, and on error it only removes itself, so the call
        // is dropped.
        if (state != WebViewState.SUCCESS) {
            addListener(new OnPageLoadStateChangeListener() {
                @Override
                public void onPageLoadStart() {
                    // donoting
                }

                @Override
                public void onPageLoadFinish() {
                    executeJs(jsMethod);
                    removeListener(this);
                }

                @Override
                public void onPageLoadError() {
                    removeListener(this);
                }

                @Override
                public void onPageLoadProgressChanged(int percent) {

                }
            });
            return;
        }

        // The first attempt runs at once. A result other than "0" starts a 300 ms interval on the
        // main thread, where each tick counts and evaluates again. Polling ends when
        // MyValueCallBack sees "0", the tenth tick is reached, the view is off-window or released,
        // or the stream errors. Example: results "1", "1", "0" mean two retries, then dispose.
        evaluateJavascript(jsMethod, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (!TextUtils.equals(success, value)) {
                    final MyValueCallBack valueCallBack = new MyValueCallBack();
                    Observable.interval(intervalInMill, TimeUnit.MILLISECONDS)
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    valueCallBack.setDisposable(disposable);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    // Polling stops once the view leaves the window or has been
                                    // released.
                                    if (!isAttachedToWindow() || released) {
                                        valueCallBack.dispose();
                                        return;
                                    }
                                    valueCallBack.checkCount();
                                    evaluateJavascript(jsMethod, valueCallBack);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    valueCallBack.dispose();
                                }
                            });
                }
            }
        });
    }

    private static final int max_traversal_count = 10;

    /**
     * Holds the interval's Disposable and a tick counter; a "0" result or the tenth tick disposes
     * it. `dispose` is safe to repeat because of the null and isDisposed check.
     */
    private static class MyValueCallBack implements ValueCallback<String> {
        private Disposable disposable;
        private int counter = 0;

        @Override
        public void onReceiveValue(String value) {
            if (!TextUtils.equals(success, value)) {
                return;
            }
            dispose();
        }

        public void dispose() {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                disposable = null;
            }
        }

        public void checkCount() {
            counter++;
            if (counter >= max_traversal_count) {
                dispose();
            }
        }

        /**
         * Set from `doOnSubscribe`, which runs before the first tick, so `dispose` always has the
         * subscription to cancel.
         */
        public void setDisposable(Disposable disposable) {
            this.disposable = disposable;
        }
    }


    /**
     * Codes shared by URL params and getters: DEFAULT, IMMERSION, XCX and NO_TITLE for
     * `__modelstyle`, and LIGHT and DARK for `__modelstate`. "0" and "1" appear in both sets with
     * different meanings.
     */
    private static final String DEFAULT = "0";
    private static final String IMMERSION = "1";
    private static final String LIGHT = "0";
    private static final String DARK = "1";
    private static final String XCX = "2";
    private static final String NO_TITLE = "3";

    /**
     * Created by the first `wrapWithRefresh`; later calls reuse it and ignore a different style.
     */
    private WebViewRefreshWrapper webViewRefreshWrapper;

    public View wrapWithRefresh() {
        return wrapWithRefresh(WebViewRefreshWrapper.RefreshHeaderStyle.DEFAULT);
    }

    public View wrapWithRefresh(WebViewRefreshWrapper.RefreshHeaderStyle refreshStyle) {
        if (webViewRefreshWrapper == null) {
            webViewRefreshWrapper = new WebViewRefreshWrapper(refreshStyle);
        }
        return webViewRefreshWrapper.wrap(this);
    }

    /**
     * If the page does not take the pull-to-refresh event, the animation ends at once; if it does,
     * `finishRefresh` ends it later.
     */
    public void startRefresh() {
        if (h5BindEventHelper != null && !h5BindEventHelper.onPullToRefresh() && webViewRefreshWrapper != null) {
            webViewRefreshWrapper.finishRefreshAnim();
        }
    }

    public void finishRefresh() {
        if (webViewRefreshWrapper != null) {
            webViewRefreshWrapper.finishRefreshAnim();
        }
    }

    public void disableRefresh() {
        if (webViewRefreshWrapper != null) {
            webViewRefreshWrapper.disableRefresh();
        }
    }

    public void enableRefresh() {
        if (webViewRefreshWrapper != null) {
            webViewRefreshWrapper.enableRefresh();
        }
    }

    public void setWebViewTitleDelegate(WebViewTitleDelegate webViewTitleDelegate) {
        this.webViewTitleDelegate = webViewTitleDelegate;
    }

    /**
     * An empty argument means the currently loaded URL; only non-empty parameter values change
     * anything.
     */
    private void changeTitleByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = getUrl();
        }
        changeModelState(getParamFromUrl(url, key_modelState));
        changeModelStyle(getParamFromUrl(url, key_modelStyle));
    }

    /**
     * Unknown codes and missing params leave the layout untouched. In immersion mode,
     * `scrollBy(0,1)` fires `onScrollChanged` (if the content can move), which passes the scroll
     * to the delegate.
     */
    public void changeModelStyle(String modelstyle) {
        if (TextUtils.isEmpty(modelstyle)) {
            return;
        }
        LayoutMode outLayoutStyle = null;
        if (TextUtils.equals(DEFAULT, modelstyle)) {// 0 普通模式
            outLayoutStyle = LayoutMode.NORMAL;
        } else if (TextUtils.equals(IMMERSION, modelstyle)) { // 1 沉浸式
            outLayoutStyle = LayoutMode.IMMERSION;
        } else if (TextUtils.equals(XCX, modelstyle)) { // 2 小程序模式
            outLayoutStyle = LayoutMode.XCX;
        } else if (TextUtils.equals(NO_TITLE, modelstyle)) { // 3 隐藏模式
            outLayoutStyle = LayoutMode.NO_TITLE;
        }
        if (outLayoutStyle == null) {
            return;
        }
        if (webViewTitleDelegate != null) {
            webViewTitleDelegate.changeModelStyle(outLayoutStyle);
            if (outLayoutStyle == LayoutMode.IMMERSION) {
                scrollBy(0, 1);
            }
        }
    }

    /**
     * Maps the delegate's mode back to a code; with no delegate or an unknown mode it returns "0".
     */
    public String getModelStyle() {
        String modelstyle;
        LayoutMode layoutMode = LayoutMode.NORMAL;
        if (webViewTitleDelegate != null) {
            layoutMode = webViewTitleDelegate.getModelStyle();
        }
        if (layoutMode == LayoutMode.NORMAL) {
            modelstyle = DEFAULT;
        } else if (layoutMode == LayoutMode.IMMERSION) {
            modelstyle = IMMERSION;
        } else if (layoutMode == LayoutMode.XCX) {
            modelstyle = XCX;
        } else if (layoutMode == LayoutMode.NO_TITLE) {
            modelstyle = NO_TITLE;
        } else {
            modelstyle = DEFAULT;
        }
        return modelstyle;
    }

    public void changeTitleAlpha(int alpha) {
        // Any explicit alpha turns off scroll-driven alpha for good, since nothing here sets the
        // flag back.
        canChangeTitleAlphaByScroll = false;
        if (webViewTitleDelegate != null) {
            webViewTitleDelegate.changeTitleAlpha(alpha);
        }
    }

    /**
     * Returns 100 when there is no delegate.
     */
    public int getTitleAlpha() {
        int alpha = 100;
        if (webViewTitleDelegate != null) {
            alpha = webViewTitleDelegate.getTitleAlpha();
        }
        return alpha;
    }

    public void changeModelState(String modelstate) {
        if (TextUtils.isEmpty(modelstate)) {
            return;
        }
        // "0" maps to LIGHT, "1" to DARK, and anything else to LIGHT. The next line turns off
        // scroll-driven color mode even when no delegate is set.
        ColorMode outColorMode = LIGHT.equals(modelstate) ? ColorMode.LIGHT : DARK.equals(modelstate) ? ColorMode.DARK : ColorMode.LIGHT;
        canChangeTitleColorModeByScroll = false;
        if (webViewTitleDelegate != null) {
            webViewTitleDelegate.changeModelState(outColorMode);
        }
    }

    public String getModelState() {
        ColorMode colorMode = ColorMode.LIGHT;
        if (webViewTitleDelegate != null) {
            colorMode = webViewTitleDelegate.getModelState();
        }
        if (colorMode == ColorMode.LIGHT) {
            return LIGHT;
        } else if (colorMode == ColorMode.DARK) {
            return DARK;
        } else {
            return LIGHT;
        }
    }

    private boolean canChangeTitleAlphaByScroll = true;
    private boolean canChangeTitleColorModeByScroll = true;

    public boolean canChangeTitleAlphaByScroll() {
        return canChangeTitleAlphaByScroll;
    }

    public boolean canChangeTitleColorModeByScroll() {
        return canChangeTitleColorModeByScroll;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll is passed to the delegate together with this view.
        if (webViewTitleDelegate != null) {
            webViewTitleDelegate.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * Returns "" for empty input, no scheme, the lowercase javascript scheme, or parse errors;
     * opaque URIs throw and also give "". Otherwise it returns the query value, which is null when
     * absent; callers treat null as empty.
     */
    private String getParamFromUrl(String url, String paramName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(paramName)) {
            return "";
        }
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme) || JS_SCHEME.equals(scheme)) {
                return "";
            } else {
                return uri.getQueryParameter(paramName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Copy-on-write, so listeners can remove themselves inside `notifyListeners`, as the one-shot
     * listener in `executeJs` does.
     */
    private List<OnPageLoadStateChangeListener> wrOfListeners = new CopyOnWriteArrayList<>();

    public void addListener(OnPageLoadStateChangeListener listener) {
        if (listener == null) {
            return;
        }
        // The same listener is never added twice.
        if (!wrOfListeners.contains(listener)) {
            wrOfListeners.add(listener);
        }
    }

    public void removeListener(OnPageLoadStateChangeListener listener) {
        wrOfListeners.remove(listener);
    }

    private void notifyListeners(int state, int percent) {
        // Iterates a snapshot, so listeners added during this loop are first called on the next
        // event.
        for (OnPageLoadStateChangeListener wrOfListener : wrOfListeners) {
            if (wrOfListener == null) {
                continue;
            }
            switch (state) {

                case state_load_start:
                    wrOfListener.onPageLoadStart();
                    break;
                case state_load_finish:
                    wrOfListener.onPageLoadFinish();
                    break;
                case state_load_error:
                    wrOfListener.onPageLoadError();
                    break;
                case state_load_progress_change:
                    wrOfListener.onPageLoadProgressChanged(percent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The checker is restarted for each load start and scheduled after each successful finish;
     * results come back through the hook below.
     */
    private InflateChecker inflateChecker = new InflateChecker();
    private Hook inflateCheckerHook = new Hook() {
        @Override
        public void beginTraversal() {

        }

        @Override
        public void onTraversalStop() {

        }

        @Override
        public boolean canSkip() {
            // Lets the checker skip work whenever the page is not in the SUCCESS state.
            return state != WebViewState.SUCCESS;
        }

        @Override
        public void analyseSuccess() {

        }

        @Override
        public void beginAnalyse() {

        }

        @Override
        public void onSnapshotSuccess() {

        }

        @Override
        public void onInflateSuccess(long durationInMill, long start, long end, Object tag) {
            // `tag` is the URL passed to `beginLoadUrl`, and only String tags are reported. ext3
            // is start minus end, and ext5 is "1" when the last load used a replaced resource.
            if (tag instanceof String) {
                String url = "" + tag;
                ReportDataUtils.builder()
                        .setAction("first_screen_timing2")
                        .setExt1("" + start)
                        .setExt2("" + end)
                        .setExt3("" + (start - end))
                        .setExt4(url)
                        .setExt5(trueUrl != null && trueUrl.isReplaced() ? "1" : "0")
                        .withPage(page)
                        .send();
            }
        }

        @Override
        public void onInflateFailed(long timeInMill, Object tag) {
            // On failure, reports `timeInMill` and the URL under the first_screen_white action.
            if (tag instanceof String) {
                String url = "" + tag;
                ReportDataUtils.builder().setAction("first_screen_white")
                        .setExt1("" + timeInMill)
                        .setExt2(url)
                        .withPage(page)
                        .send();
            }
        }
    };

    private void initInflateChecker() {
        inflateChecker.setHook(inflateCheckerHook);
    }

    private void beginInflateCheck() {
        inflateChecker.scheduleCheckTraversal(this);
    }

    /**
     * Polling interval for `executeJs` retries, in ms.
     */
    private static final int intervalInMill = 300;

    public void registerProcessor(ActionProcess actionProcess) {
        // Processors are stored by `jsToNative` and removed from it by action name.
        jsToNative.registerProcessor(actionProcess);
    }

    public void unRegisterProcessor(String action) {
        jsToNative.unRegisterProcessor(action);
    }

    public MTSource getMtSource() {
        return mtSource;
    }

    public void setMtSource(MTSource mtSource) {
        this.mtSource = mtSource;
    }

    public void reset() {

    }

    public interface PermissionResultCallBack {
        void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult);
    }

    public interface ActivityResultCallBack {
        void onActivityResult(MTWebView mtWebView, Intent intent, int resultCode);
    }

    public interface ITitleDelegate {
        void changeModelStyle(LayoutMode layoutMode);

        void changeModelState(ColorMode colorMode);

        void changeTitleAlpha(int alpha);

        int getTitleAlpha();

        LayoutMode getModelStyle();

        ColorMode getModelState();
    }

    /**
     * Common URL parameter names; `value` holds the wire name, which for `x_feature` uses a
     * hyphen.
     */
    public enum CommonUrlParam {
        x_device("x_device"),
        exp_ids("exp_ids"),
        openid("openid"),
        tk("tk"),
        uid_h("uid_h"),
        app_session_id("app_session_id"),
        x_feature("x-feature"),
        env("env"),
        x_token("x_token"),
        x_pk("x_pk"),
        x_plt("x_plt");

        public String value;

         CommonUrlParam(String v){
             value = v;
        }
        /**
         * Linear scan over `values()` comparing wire names; null input returns false because no
         * value is null.
         */
        public static boolean contains(String v){
             for(CommonUrlParam param:values()){
                 if(TextUtils.equals(param.value,v)){
                     return true;
                 }
             }
             return false;
        }
    }

}
