/*
 * Base class for main-screen tabs. It wraps the subclass's content in a LoadingPager, loads data
 * on the first show and reports page views. Visibility is recomputed from resume, pause, hide and
 * the user-visible hint, and each real change drives the status bar, the first load and the PV
 * flag. Subclasses switch pager states with onRequestFinished or notifyLoadingState and call
 * reportPV when data is shown. Referrer info comes from the host activity.
 */
package com.brimevex.mall.frgt;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brimevex.mall.app.StatusBarHost;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.view.LoadingPager;
import com.report.IPVPage;
import com.report.LinkReportUtils;
import com.report.PageInfo;
import com.report.Report;
import com.report.ReportPage;
import com.report.ResImp;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.tujin.base.LoadStateListener;

import java.util.HashMap;

/**
 * 主界面 Tab 页面的基类: 页面内容 (createSuccessView) 放在 LoadingPager 里, 由 notifyLoadingState 切换
 * 加载中 / 失败 / 成功; 第一次显示时加载数据; 显示时控制状态栏占位并上报 PV.
 */
public abstract class BaseHomeFragment extends RxFragment implements ReportPage, IPVPage, LoadStateListener {

    /** 显示时是否显示主界面的状态栏占位 */
    protected boolean statusBarVisible = true;

    /**
     * Created once per fragment and kept across view recreation, so createSuccessView runs only
     * once per instance.
     */
    private LoadingPager mLoadingPager;
    private String mPageName;
    /**
     * mVisible is the last computed visibility. mLoaded means the first show has already triggered
     * loadData. mReported means a PV was sent during the current visible period.
     */
    private boolean mVisible;
    private boolean mLoaded;
    private boolean mReported;
    /**
     * Defaults to true, so PVs report from_cache "0" until changePageStatus(false) is called.
     */
    private boolean mFromRemote = true;

    /** 页面标题, null: 页面自己显示标题 */
    protected abstract String getTitle();

    /** 有缓存的页面一开始就显示内容, 否则先显示加载中 */
    protected abstract boolean hasCache();

    protected abstract View createSuccessView();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On first creation, the pager starts in SUCCEED when cached content can be shown at once,
        // and in LOADING otherwise.
        if (mLoadingPager == null) {
            mLoadingPager = new LoadingPager(inflater.getContext(), createSuccessView(), this);
            mLoadingPager.show(hasCache() ? LoadingPager.STATE.SUCCEED : LoadingPager.STATE.LOADING);
        } else if (mLoadingPager.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLoadingPager.getParent()).removeView(mLoadingPager);
        }
        // Later calls return the same pager after detaching it from its old parent. A View that
        // still has a parent cannot be added to a new container; addView throws
        // IllegalStateException.
        return mLoadingPager;
    }

    protected void notifyLoadingState(LoadingPager.STATE state) {
        // State changes are ignored until onCreateView has built the pager.
        if (mLoadingPager != null) {
            mLoadingPager.show(state);
        }
    }

    /** 一次请求结束 */
    public void onRequestFinished(boolean success, Throwable throwable) {
        // The throwable is not used here. A subclass that wants to show it must override this
        // method.
        notifyLoadingState(success ? LoadingPager.STATE.SUCCEED : LoadingPager.STATE.ERROR);
    }

    /** 显示的数据来自服务端 (true) 还是缓存 */
    public void changePageStatus(boolean fromRemote) {
        mFromRemote = fromRemote;
    }

    /**
     * Does nothing in this class; subclasses put their request here. It runs once on the first
     * show and again on every retry.
     */
    public void loadData() {
    }

    @Override
    public void loadRetry() {
        // Shows the loading state first so the error view goes away, then reloads.
        notifyLoadingState(LoadingPager.STATE.LOADING);
        loadData();
    }

    /** 返回键: true 表示页面自己处理了 */
    public boolean backPressed() {
        return false;
    }

    public void controllerStatusBar(boolean show) {
        // Only a host that implements StatusBarHost has the placeholder. GONE frees the
        // placeholder's space instead of just hiding it.
        if (getActivity() instanceof StatusBarHost) {
            ((StatusBarHost) getActivity()).setStatusBarVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    // ---- 可见性 ----

    @Override
    public void onResume() {
        // All four lifecycle hooks feed updateVisible, because a tab can leave view through pause,
        // FragmentTransaction.hide or a pager's user-visible hint.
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
        // The tab is visible only when all three conditions hold. For example, a resumed tab
        // hidden by hide() counts as invisible.
        boolean now = isResumed() && !isHidden() && getUserVisibleHint();
        // Only real changes go on, so repeated callbacks such as resume followed by the hint
        // neither reload nor report twice.
        if (now == mVisible) {
            return;
        }
        mVisible = now;
        if (!now) {
            // Leaving view clears the PV flag so that the next show reports again.
            mReported = false;
        }
        onVisibleChange(now);
    }

    public void onVisibleChange(boolean visible) {
        if (!visible) {
            return;
        }
        // Applied again on every show, because each tab may want the host's shared placeholder
        // differently.
        controllerStatusBar(statusBarVisible);
        // Only the first show triggers loadData. Later shows keep the loaded content; after that,
        // only loadRetry triggers loadData here.
        if (!mLoaded) {
            mLoaded = true;
            loadData();
        }
    }

    // ---- 上报 ----

    public void setPageName(String pageName) {
        mPageName = pageName;
    }

    public String getPageName() {
        // The name is chosen in this order: the value from setPageName, then the @Report pageName,
        // then the class's simple name. For example, with no name set and no annotation, the
        // subclass's own simple name is used.
        if (!TextUtils.isEmpty(mPageName)) {
            return mPageName;
        }
        Report report = getClass().getAnnotation(Report.class);
        return report == null || TextUtils.isEmpty(report.pageName()) ? getClass().getSimpleName() : report.pageName();
    }

    public String getKeyParam() {
        return null;
    }

    @Override
    public PageInfo getPageInfo() {
        // The page id is taken from LinkReportUtils for this page name.
        return new PageInfo(getPageName(), LinkReportUtils.getPageId(getPageName()), getKeyParam());
    }

    @Override
    public PageInfo getRefPageInfo() {
        // Referrer data belongs to the host activity. Without a ReportPage host, these three
        // methods return null.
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

    /** 上报 PV, opportunity: 1 数据加载完, 2 再次显示 */
    public void reportPV(int opportunity) {
        // Sets the flag that reported() exposes. It stays set until the tab next leaves view.
        mReported = true;
        HashMap<String, String> params = LinkReportUtils.buildReportParams(null, this);
        params.put("opportunity", String.valueOf(opportunity));
        // from_cache is "0" for server data and "1" for cached data. For example, after
        // changePageStatus(false) it sends "1".
        params.put("from_cache", mFromRemote ? "0" : "1");
        ReportDataUtils.reportPv(params);
    }

    /** 本次显示后是否已上报 PV */
    public boolean reported() {
        return mReported;
    }

    @Override
    public void reportResImp(ResImp resImp) {
        // A null resource is ignored.
        if (resImp != null) {
            ReportDataUtils.reportImpression(getPageInfo(), resImp.posId, resImp.resId, resImp.tdata, null);
        }
    }
}
