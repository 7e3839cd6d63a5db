/*
 * Hosts one web page in MTWebView, loaded from the "url" intent extra, under a title bar whose
 * text, icon, background and right-hand buttons the page changes through the WebViewPage
 * callbacks. onCreate starts a "webview" tracker timer and lets HomeUrlPageInterceptor claim the
 * url first. It then binds the views, builds the title delegate and the loading/error status
 * controller, and loads the page. The web view reports load start, progress, finish and error back
 * here, and these choose which status layout shows. Activity results, permission results, pause,
 * resume and destroy are passed on to the web view, and MTSourceAdapter lets it start activities
 * and ask for permissions through this activity.
 */
package com.brimevex.mall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gyf.barlibrary.e;
import com.brimevex.mall.app.R;
import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.business.home.view.WebViewWrapper;
import com.brimevex.mall.tracker.TrackerManager;
import com.brimevex.mall.utils.StatusBarUtils;
import com.brimevex.mall.utils.LoadingUtils;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.view.title.DefaultMenuDialog;
import com.brimevex.mall.view.title.MTTitleView;
import com.brimevex.mall.view.title.item.TitleIconItem;
import com.brimevex.mall.view.title.item.TitleTextItem;
import com.brimevex.mall.view.title.listener.TitleClickListener;
import com.brimevex.mall.webview.AndroidBug5497Workaround;
import com.brimevex.mall.webview.HomeUrlPageInterceptor;
import com.brimevex.mall.webview.WebViewPage;
import com.brimevex.mall.webview.WebViewState;
import com.brimevex.mall.webview.WebViewTitleDelegate;
import com.brimevex.mall.webview.bean.WebViewTitleItem;
import com.brimevex.mall.webview.report.PayWindowUtils;
import com.tujin.base.status.MultipleStatusViewController;

import java.util.Map;

public class BrowserActivity extends BaseActivity implements DownloadListener, WebViewPage {

    public static final String TAG = "BrowserActivity";
    /**
     * Null until onCreate takes it from the wrapper, and set back to null in onDestroy after
     * release, which is why later callbacks check it before use.
     */
    public MTWebView mWebView;
    private WebViewTitleDelegate titleDelegate;
    private String mUrlStr;
    public boolean preFinish = false;
    /**
     * The tracking parameters shared with the tracker timer and handed out by buildProcessMaps;
     * onCreate puts the page url under "key_param" and "h5" under "old_action2".
     */
    private ArrayMap<String, String> timerMap = new ArrayMap<>();

    @BindView(R.id.browser_sv)
    public WebViewWrapper webViewWrapper;

    @BindView(R.id.title_view)
    public MTTitleView mtTitleView;

    @Override
    protected void initImmersionBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra leaves mUrlStr null, and that null goes on into the timer map, the
        // interceptor and loadUrl unchanged.
        mUrlStr = this.getIntent().getStringExtra("url");
        timerMap.put("key_param", mUrlStr);
        timerMap.put("old_action2", "h5");
        TrackerManager.getInstance().startTimer("webview", this, timerMap);
        // The decision is taken before super.onCreate but acted on after it, so the base setup
        // runs and the timer has already started even when the page closes at once.
        boolean shouldOverrideUrlLoading = HomeUrlPageInterceptor.getInstance().intercept(mUrlStr);
        super.onCreate(savedInstanceState);
        // Urls taken over by the interceptor close this browser right away
        if(shouldOverrideUrlLoading){
            finish();
            return;
        }

        // ButterKnife.bind must follow setContentView because the @BindView fields are looked up
        // in the inflated layout; webViewWrapper and mtTitleView are null before it.
        setContentView(R.layout.browser);
        AndroidBug5497Workaround.assistActivity(this);
        ButterKnife.bind(this);

        webViewWrapper.initByUrl(mUrlStr);
        mWebView = webViewWrapper.getMtWebView();
        // The same delegate is given to the web view here and to the title view in initTitleBar,
        // so both work on one title state.
        titleDelegate = new WebViewTitleDelegate(mtTitleView, mWebView, webViewWrapper);
        mWebView.setWebViewTitleDelegate(titleDelegate);

        // Wraps the view returned by wrapWithRefresh in loading and error layouts; the retry view
        // in the error layout calls loadRetry through the listener set to this.
        multipleStatusViewController = MultipleStatusViewController.Builder.with(this)
                .loadingLayout(R.layout.loadpage_loading)
                .errorLayout(R.layout.view_common_error)
                .retryListener(this)
                .retryViewId(R.id.error_retry)
                .build(mWebView.wrapWithRefresh());

        // The page binding and MTSource are set before loadUrl so the first load's callbacks and
        // its activity or permission requests already reach this activity.
        mWebView.bindPage(this);
        mWebView.setMtSource(new MTSourceAdapter());
        webViewWrapper.loadUrl(mUrlStr);
        // Must run after titleDelegate is created, since initTitleBar passes it to the title view.
        this.initTitleBar();
    }

    @Override
    public void loadRetry() {
        // Retry reloads the url from the intent, not the page the web view last navigated to.
        super.loadRetry();
        if (null != webViewWrapper)
            webViewWrapper.loadUrl(mUrlStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mWebView) mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != mWebView)
            mWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mtTitleView.resetBackButton();
        mtTitleView.clearRightButtons();
        mtTitleView.setTitleText("购物猫猫", false);
        mImmersionBar = e.a(this);
        mImmersionBar.d(false)
                .c(true)
                .a(true)
                .b();
        mtTitleView.setStatusBarDelegate(titleDelegate);
        mtTitleView.setOnXCXMenuClickListener(new DefaultMenuDialog());
        mtTitleView.setStatusBarHeightInPx(StatusBarUtils.getStatusBarHeight(this));
        // The title back arrow and the hardware back key in onKeyDown both call
        // mWebView.back(false), so they behave alike.
        mtTitleView.setBackClickListener(new TitleClickListener() {
            @Override
            public void onClick() {
                mWebView.back(false);
            }
        });

    }

    /**
     * Left title buttons asked for by the page are ignored.
     */
    @Override
    public void addTitleLeftBtn(CharSequence title, int resId, final View.OnClickListener listener){
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads are not handled in the web view; the url goes to whatever app answers
        // ACTION_VIEW for it.
        Uri obj = Uri.parse(url);
        Intent browser = new Intent("android.intent.action.VIEW", obj);
        startActivity(browser);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the web view exists the back key is always consumed here, so leaving the activity
        // is up to mWebView.back; only with no web view does the default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView != null) {
                mWebView.back(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        LoadingUtils.hideLoading();
        if (null != mWebView) mWebView.onPause();
        // The pause record gets a null page when no web view is set up.
        PayWindowUtils.payRecordPause(this, mUrlStr, mWebView == null ? null : mWebView.getPage());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.onPageResumeStart();
        }
        // Runs on every resume, whether or not a web view exists.
        PayWindowUtils.clean();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy and nulled so any later callback that checks mWebView
        // skips it.
        if (null != mWebView) {
            mWebView.release();
            mWebView = null;
        }
        if (timerMap != null) {
            // Clearing also empties the map buildProcessMaps handed out, since it returns this
            // same instance.
            timerMap.clear();
        }
        super.onDestroy();
    }

    @Override
    public void setPageTitle(String imgUrl, final CharSequence title, final boolean isReverse) {
        if(mtTitleView == null){
            return;
        }

        // An empty title leaves the current title as it is, even when an image url is given.
        if(TextUtils.isEmpty(title)){
            return;
        }

        if (!TextUtils.isEmpty(imgUrl)) {
            // With an image, the title changes only once the load ends: text with icon on success,
            // plain text on failure; until then the old title stays.
            ImageLoader.getInstance().load(imgUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    TitleTextItem item = new TitleTextItem(String.valueOf(title));
                    item.icon = resource;
                    mtTitleView.setTitleItem(item, isReverse);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mtTitleView.setTitleText(String.valueOf(title), isReverse);
                }
            });
        } else {
            mtTitleView.setTitleText(String.valueOf(title), isReverse);
        }
    }

    /**
     * The opaque title text color used when txtColor is empty or cannot be parsed.
     */
    private static int txtColorDef = 0xFF333333;
    @Override
    public void changeTitleView(String url, String bgColor, String txtColor) {
        // The divider shows only when neither a background image nor a color is given; for example
        // url "" and bgColor "#FFFFFF" hide it.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(bgColor)) {
            mtTitleView.setShowBottomDividerLine(true);
        } else {
            mtTitleView.setShowBottomDividerLine(false);
        }
        if (!TextUtils.isEmpty(url)) {
            // The bitmap is set only on success; a failed load leaves the previous background
            // bitmap in place.
            ImageLoader.getInstance().load(url, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    mtTitleView.setBgBmp(resource);
                }
            });
        } else {
            mtTitleView.setBgBmp(null);
        }
        if (!TextUtils.isEmpty(bgColor)) {
            try {
                // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB", so "#FF6600"
                // gives 0xFFFF6600; a bad string throws, is logged, and the background keeps its
                // previous color instead of being reset.
                int bg = Color.parseColor(bgColor);
                mtTitleView.setBgColor(bg);
            } catch (Exception e) {
                LogUtils.error("changeTitleView: bg color parse exception", e);
            }
        } else {
            mtTitleView.resetBgColor();
        }
        // Unlike the background, the text color is always set, falling back to txtColorDef on
        // empty or bad input.
        int titleTextColor = txtColorDef;
        if (!TextUtils.isEmpty(txtColor)) {
            try {
                titleTextColor = Color.parseColor(txtColor);
            } catch (Exception e) {
                LogUtils.error("changeTitleView: txt color parse exception", e);
            }
        }
        mtTitleView.setTitleTextColor(titleTextColor);
    }

    @Override
    public void addTitleRightBtn(final WebViewTitleItem item) {
        // The click passes the title view to the page item's listener and does nothing when that
        // listener is null.
        TitleIconItem iconItem = new TitleIconItem(item.itemId, item.iconInLight, item.iconInDark, new TitleClickListener() {
            @Override
            public void onClick() {
                if (item.onClickListener != null) {
                    item.onClickListener.onClick(mtTitleView);
                }
            }
        });
        // One button is added per call; they pile up until removed or cleared by initTitleBar or
        // onResetPageStatus.
        mtTitleView.addRightButtons(new TitleIconItem[]{iconItem});
    }

    @Override
    public void removeTitleRightBtn(String item) {
        if (mtTitleView != null) {
            mtTitleView.removeRightButton(item);
        }
    }

    @Override
    public Map<String, String> buildProcessMaps() {
        // Returns the live map, so changes made by the caller show up in timerMap.
        return timerMap;
    }

    @Override
    public void onPageLoadProgressChanged(int newProgress) {
        // Below 80 the loading layout stays; from 80 content is shown early, unless the web view
        // is in the ERROR state, so the error layout set by onPageLoadError is not replaced. For
        // example 79 does nothing and 85 in a non-error state shows content.
        if (newProgress < 80)
            return;
        if (multipleStatusViewController != null) {
            if (mWebView != null && mWebView.getState() == WebViewState.ERROR)
                return;
            multipleStatusViewController.showContent();
        }
    }

    @Override
    public void onPageLoadStart() {
        if (multipleStatusViewController != null)
            multipleStatusViewController.showLoading();
    }

    @Override
    public void onPageLoadFinish() {
        if (multipleStatusViewController != null)
            multipleStatusViewController.showContent();
    }

    @Override
    public void onPageLoadError() {
        // Shows the error layout with code 0 and an empty message.
        if (multipleStatusViewController != null)
            multipleStatusViewController.showError(0, "");
    }

    @Override
    public void onResetPageStatus() {
        // Puts back what initTitleBar set, also clears the background image and color, and returns
        // to the content layout.
        mtTitleView.clearRightButtons();
        mtTitleView.resetBackButton();
        mtTitleView.setBgBmp(null);
        mtTitleView.setTitleText("购物猫猫", false);
        mtTitleView.resetBgColor();
        if (multipleStatusViewController != null)
            multipleStatusViewController.showContent();
    }

    @Override
    public void onClosePage() {
        this.finish();
    }

    /**
     * Null until onCreate builds it; the status callbacks check for null because an intercepted
     * url finishes before it is built.
     */
    MultipleStatusViewController multipleStatusViewController;

    /**
     * Requests made here come back through onActivityResult and onRequestPermissionsResult, which
     * pass them on to mWebView.
     */
    private class MTSourceAdapter implements MTWebView.MTSource {

        @Override
        public void startActivity(Intent intent) {
            BrowserActivity.this.startActivity(intent);
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            BrowserActivity.this.startActivityForResult(intent, requestCode);
        }

        @Override
        public void requestPermissions(int requestCode, String[] permissions) {
            // Below API 23 the request is dropped, with no dialog and no callback to
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BrowserActivity.this.requestPermissions(permissions, requestCode);
            }
        }

        @Override
        public boolean shouldShowRequestPermissionRationale(String permission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return BrowserActivity.this.shouldShowRequestPermissionRationale(permission);
            }
            // Below API 23 a rationale is never asked for.
            return false;
        }
    }

}
