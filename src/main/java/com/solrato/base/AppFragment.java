/*
 * Base fragment that wires up an MVP page from class annotations. The presenter is made in
 * onCreate, the layout is inflated in onCreateView and optionally wrapped so status views can
 * replace it, and views are bound in onViewCreated. Four callbacks feed one visibility check; on
 * each change it calls onVisibleChange, and when the page is shown it runs the one-time lazy load
 * and the page-view report. Display and reporting are delegated to a PageSupport, and referrer
 * data comes from the host activity.
 */
package com.solrato.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.report.IPVPage;
import com.report.PageInfo;
import com.report.Report;
import com.report.ReportPage;
import com.report.ResImp;
import com.solrato.base.annotation.MultiStatusView;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.tujin.base.LoadStateListener;
import com.tujin.base.annonation.UI;
import com.tujin.base.expand.loading.LoadingHandler;
import com.tujin.base.mvp.IView;
import com.tujin.base.mvp.MvpPresenter;
import com.tujin.base.status.MultipleStatusViewController;

import java.util.HashSet;
import java.util.Set;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the MVP fragments: the layout comes from {@link UI}, the loading / error / empty views
 * from {@link MultiStatusView}, the report name from {@link Report}. It tells when it becomes
 * visible (resumed, not hidden, visible to the user) and loads lazily the first time, unless the
 * page leaves that out with {@link #ignoreDelegate(int)} or {@link #needLazyLoad(boolean)}.
 */
public abstract class AppFragment<P extends MvpPresenter> extends RxFragment
        implements ReportPage, IPVPage, IView, LoadStateListener {

    /** The lazy loading on first show. */
    public static final int DELEGATE_LAZY_LOAD = 1000003;

    /**
     * Set in onAttach from getActivity, for subclasses to use.
     */
    protected FragmentActivity activity;
    private P presenter;
    /**
     * The inflated UI layout itself; the view returned to the framework may be a FrameLayout
     * around it.
     */
    private View contentView;
    private Unbinder unbinder;
    private final PageSupport support = new PageSupport(getClass());
    /**
     * Only DELEGATE_LAZY_LOAD is looked at here, and only once, in onCreate.
     */
    private final Set<Integer> ignoredDelegates = new HashSet<>();
    /**
     * True by default and turned false after the first show, so lazyLoad runs at most once per
     * instance, even when the view is recreated, unless needLazyLoad(true) sets it again.
     */
    private boolean lazyLoad = true;
    /**
     * The last visibility computed by updateVisible; callbacks fire only when it changes.
     */
    private boolean visible;
    /**
     * Set by reportPV and cleared whenever the page goes out of sight.
     */
    private boolean reported;

    public abstract P createPresenter();

    /** Sets up the views after ButterKnife bound them. */
    protected void initView(View view, Bundle savedInstanceState) {
    }

    /** Loads the page's data. */
    public void loadData() {
    }

    /** Called the first time the page shows, when it loads lazily. */
    protected void lazyLoad() {
    }

    public void needLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    /** Leaves out one of the base's parts; called before super.onCreate. */
    public void ignoreDelegate(int delegateId) {
        ignoredDelegates.add(delegateId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ignoreDelegate must have been called before this check, otherwise lazy loading stays on.
        if (ignoredDelegates.contains(DELEGATE_LAZY_LOAD)) {
            lazyLoad = false;
        }
        // The presenter is created before any view exists.
        presenter = createPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        UI ui = getClass().getAnnotation(UI.class);
        if (ui == null) {
            // Without UI, the Fragment's default view is used, and no status views or binding are
            // set up.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        contentView = inflater.inflate(ui.value(), container, false);
        MultiStatusView status = getClass().getAnnotation(MultiStatusView.class);
        if (status == null) {
            return contentView;
        }
        View root = contentView;
        // A contentId that is 0, or that is not found in the layout, leads to wrapping the whole
        // layout.
        View content = status.contentId() != 0 ? contentView.findViewById(status.contentId()) : null;
        if (content == null) {
            // The whole layout is the content: it needs a parent to be swapped with the status views.
            root = new FrameLayout(inflater.getContext());
            ((FrameLayout) root).addView(contentView);
            content = contentView;
        }
        support.statusController = MultipleStatusViewController.Builder.with(getActivity())
                .loadingLayout(status.loadingLayout())
                .errorLayout(status.errorLayout())
                .emptyLayout(status.emptyLayout())
                .retryViewId(status.retryId())
                .retryListener(this)
                .build(content);
        // root is contentView itself when contentId matched, and otherwise the wrapping
        // FrameLayout.
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UI ui = getClass().getAnnotation(UI.class);
        if (ui != null && ui.butterKnifeBind()) {
            // Binds on the returned view, which may be the wrapper; the bound views are still
            // found inside it.
            unbinder = ButterKnife.bind(this, view);
        }
        initView(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            // Unbound together with the view, so a recreated view gets a fresh binding; lazyLoad
            // is left untouched, so no second lazy load follows.
            unbinder = null;
        }
    }

    public View getContentView() {
        return contentView;
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void loadRetry() {
        loadData();
    }

    /** The end of a load: the content, or the error view. */
    public void onLoadFinished(boolean success, Throwable throwable) {
        // Failure passes the throwable on to showError.
        if (success) {
            showContent();
        } else {
            showError(throwable);
        }
    }

    // ---- visibility ----

    @Override
    public void onResume() {
        super.onResume();
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    private void updateVisible() {
        // The page counts as visible only when it is resumed, not hidden and flagged visible to
        // the user; a hint that arrives before resume is picked up again by onResume.
        boolean now = isResumed() && !isHidden() && getUserVisibleHint();
        // Repeated calls with no change do nothing, so all four callbacks can call this freely.
        if (now == visible) {
            return;
        }
        visible = now;
        if (!now) {
            // Going out of sight resets reported, so the next show may report again.
            reported = false;
        }
        // On each show, onVisibleChange runs before onVisible.
        onVisibleChange(now);
        if (now) {
            onVisible();
        }
    }

    /** The page showed or went out of sight. */
    public void onVisibleChange(boolean isVisible) {
    }

    /** The page showed: the first time it loads lazily, and reports its page view when its opportunity is 3. */
    public void onVisible() {
        if (lazyLoad) {
            // Cleared before the call, so a visibility change inside lazyLoad does not run it
            // twice.
            lazyLoad = false;
            lazyLoad();
        }
        if (support.reportsOnShow()) {
            // Runs on every show, including each time onHiddenChanged or the user hint brings the
            // page back, not only the first time.
            reportPV(3);
        }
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

    /** The page's key param: the fixed one of {@link Report}, or the argument it names. */
    public String getKeyParam() {
        // Read from the fragment's arguments on each call.
        return support.keyParam(getArguments());
    }

    @Override
    public PageInfo getPageInfo() {
        return support.pageInfo(getKeyParam());
    }

    /** The host page is the referrer of a fragment page. */
    @Override
    public PageInfo getRefPageInfo() {
        // Null when the host activity is not a ReportPage; the two methods below follow the same
        // rule.
        return getActivity() instanceof ReportPage ? ((ReportPage) getActivity()).getRefPageInfo() : null;
    }

    @Override
    public String getRefPosId() {
        return getActivity() instanceof ReportPage ? ((ReportPage) getActivity()).getRefPosId() : null;
    }

    @Override
    public String getRefTData() {
        return getActivity() instanceof ReportPage ? ((ReportPage) getActivity()).getRefTData() : null;
    }

    /** Reports the page view; opportunity says what showed it (1 loaded, 2 shown again, 3 by the base). */
    public void reportPV(int opportunity) {
        // Set before reporting, so reported() is true once any report has been made, whatever the
        // opportunity.
        reported = true;
        support.reportPV(this, opportunity);
    }

    /** Whether the page view was reported since the page last showed. */
    public boolean reported() {
        return reported;
    }

    /** Whether the data on show came from the server (true) or a cache. */
    public void changePageStatus(boolean fromRemote) {
        support.fromRemote = fromRemote;
    }

    @Override
    public void reportResImp(ResImp resImp) {
        PageSupport.reportResImp(this, resImp);
    }
}
