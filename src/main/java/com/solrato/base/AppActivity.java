/*
 * Base activity that wires up an MVP page from class annotations. onCreate runs preOnCreate,
 * creates the presenter, sets the layout and binds views, then sets up the action bar and the
 * status views. Display, error and reporting calls are delegated to a PageSupport built from the
 * concrete class. The activity also feeds its own lifecycle events into a BehaviorSubject, so
 * RxJava requests bound through it end at the matching event.
 */
package com.solrato.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.brimevex.mall.activity.BaseActivity;
import com.gyf.barlibrary.e;
import com.report.IPVPage;
import com.report.PageInfo;
import com.report.Report;
import com.report.ResImp;
import com.solrato.base.annotation.MultiStatusView;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import com.tujin.base.annonation.ToolBar;
import com.tujin.base.annonation.UI;
import com.tujin.base.expand.loading.LoadingHandler;
import com.tujin.base.mvp.IView;
import com.tujin.base.mvp.MvpPresenter;

import butterknife.ButterKnife;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the MVP pages: the layout comes from {@link UI}, the title bar from {@link ToolBar} (the
 * action bar, hidden without it), the loading / error / empty views from {@link MultiStatusView},
 * the report name from {@link Report}. It is the presenter's view, a report page and the lifecycle
 * that requests are bound to.
 */
public abstract class AppActivity<P extends MvpPresenter> extends BaseActivity
        implements IView, IPVPage, LifecycleProvider<ActivityEvent> {

    /**
     * A BehaviorSubject replays the latest event, so a stream bound partway through the lifecycle
     * knows where the page stands; each lifecycle callback below pushes its event.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private P presenter;
    /**
     * getClass() is the concrete page, so PageSupport reads that page's annotations.
     */
    private final PageSupport support = new PageSupport(getClass());

    /**
     * Left null when the UI annotation turns immersion off.
     */
    protected e immersionBar;
    /** Set before onCreate: the content starts below the status bar. */
    protected boolean fitsSystemWindows;

    public abstract P createPresenter();

    /** Runs before the base sets the page up: pages read their intent here. */
    public void preOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the base onCreate, so fitsSystemWindows and any intent fields are set before
        // anything below reads them.
        preOnCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        // The presenter exists before views are bound and before the status views could trigger a
        // retry.
        presenter = createPresenter();
        UI ui = getClass().getAnnotation(UI.class);
        if (ui != null) {
            setContentView(ui.value());
            if (fitsSystemWindows) {
                // Applied to the content frame only after the layout is set; setting
                // fitsSystemWindows any later has no effect here.
                findViewById(android.R.id.content).setFitsSystemWindows(true);
            }
            if (ui.butterKnifeBind()) {
                // ButterKnife must bind after setContentView, since it looks the views up.
                ButterKnife.bind(this);
            }
        }
        initToolBar();
        // Both need the layout in place, because the status view wraps a view taken from it.
        initStatusView();
    }

    @Override
    protected void initImmersionBar() {
        UI ui = getClass().getAnnotation(UI.class);
        // Only an explicit immersion=false skips this; a page without UI still gets the bar, with
        // an opaque white status bar colour (0xFFFFFFFF).
        if (ui != null && !ui.immersion()) {
            return;
        }
        immersionBar = e.a(this);
        immersionBar.a(true).b(ui == null ? 0xFFFFFFFF : ui.statusBarColor()).c(true).b();
        // Shared with the base through mImmersionBar.
        mImmersionBar = immersionBar;
    }

    private void initToolBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        ToolBar toolBar = getClass().getAnnotation(ToolBar.class);
        if (toolBar == null) {
            // A page without ToolBar has the action bar hidden rather than left at the theme's
            // default.
            actionBar.hide();
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(toolBar.needBack());
        actionBar.setTitle(toolBar.title());
    }

    private void initStatusView() {
        MultiStatusView status = getClass().getAnnotation(MultiStatusView.class);
        if (status == null) {
            return;
        }
        // With contentId 0, the root view of the UI layout is wrapped. The page itself is passed
        // as the retry listener.
        View content = status.contentId() != 0 ? findViewById(status.contentId())
                : ((android.view.ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        support.statusController = com.tujin.base.status.MultipleStatusViewController.Builder.with(this)
                .loadingLayout(status.loadingLayout())
                .errorLayout(status.errorLayout())
                .emptyLayout(status.emptyLayout())
                .retryViewId(status.retryId())
                .retryListener(this)
                .build(content);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like back.
        onBackPressed();
        return true;
    }

    public void setToolBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public P getPresenter() {
        return presenter;
    }

    /** Loads the page's data; pages start their requests here. */
    public void loadData() {
    }

    /** The retry button of the error view: loads again. */
    @Override
    public void loadRetry() {
        loadData();
    }

    // ---- the presenter's view ----

    @Override
    public void showError(Throwable throwable) {
        support.showError(throwable);
    }

    @Override
    public void showMessage(CharSequence message) {
        support.showMessage(message);
    }

    @Override
    public LoadingHandler loadingHandler() {
        return support.loadingHandler();
    }

    @Override
    public void showContent() {
        support.showContent();
    }

    @Override
    public void showEmpty() {
        support.showEmpty();
    }

    // ---- reporting ----

    public String getPageName() {
        return support.pageName();
    }

    public String getPageId() {
        // Derives the id from the full PageInfo, so it follows the current key param.
        return getPageInfo().pageId;
    }

    /** The page's key param: the fixed one of {@link Report}, or the intent extra it names. */
    public String getKeyParam() {
        // getIntent returns the starting intent unless setIntent has been called.
        return support.keyParam(getIntent().getExtras());
    }

    @Override
    public PageInfo getPageInfo() {
        return support.pageInfo(getKeyParam());
    }

    /** Reports the page view; opportunity says what showed it (1 loaded, 2 shown again, 3 by the base). */
    public void reportPV(int opportunity) {
        support.reportPV(this, opportunity);
    }

    /** Whether the data on show came from the server (true) or a cache. */
    public void changePageStatus(boolean fromRemote) {
        support.fromRemote = fromRemote;
    }

    @Override
    public void reportResImp(ResImp resImp) {
        PageSupport.reportResImp(this, resImp);
    }

    // ---- lifecycle (RxLifecycle) ----

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
        if (support.reportsOnShow()) {
            // This runs on every resume, so coming back to the page reports again with opportunity
            // 3.
            reportPV(3);
        }
    }

    @Override
    protected void onPause() {
        // Tear-down events are emitted before super, mirroring the set-up events emitted after it,
        // so bound streams end before the base tears down.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    @NonNull
    @Override
    public Observable<ActivityEvent> lifecycle() {
        // hide() exposes the events read-only, so callers cannot push events into the subject.
        return lifecycleSubject.hide();
    }

    @NonNull
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @NonNull
    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // Ends each stream at the event opposite to the one at which it subscribed: CREATE ends at
        // DESTROY, START at STOP, RESUME at PAUSE, and PAUSE or STOP at DESTROY.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }
}
