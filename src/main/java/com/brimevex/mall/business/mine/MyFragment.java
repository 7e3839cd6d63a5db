/*
 * Runs the personal-centre page: a two-column staggered list whose leading items come from the
 * presenter's module config and whose tail fills page by page with recommended goods. The
 * presenter's config arrives in onModuleConfig, which replaces the list. The load-more footer
 * calls getRecommendGoods, and each page arrives in onGoodsList, which appends it under one
 * section header. EventBus events for login, logout, prime changes or an H5 request call
 * refreshWholePage or refreshSection. Becoming visible again refreshes every item and adds or
 * removes the open-notification row. refreshWholePage closes a one-second gate that
 * onFragmentVisible checks, and isClickedOpenNotify holds a user tap until checkNotification
 * consumes it.
 */
package com.brimevex.mall.business.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.manager.FeatureManager;
import com.solrato.base.AppFragment;
import com.solrato.base.expand.LoadMoreExpandWrapper;
import com.solrato.base.expand.LoadMoreFooter;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.utils.NetworkUtils;
import com.solrato.base.utils.NotificationSettingsHelper;
import com.solrato.entity.EntityEvents;
import com.brimevex.mall.app.AppServiceProvider;
import com.brimevex.mall.app.FloatManager;
import com.brimevex.mall.app.StatusBarHost;
import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.business.common.controller.StaggeredGridItemController;
import com.brimevex.mall.business.common.view.recycleView.StaggeredLayoutManagerWrapper;
import com.brimevex.mall.business.home.BottomDoubleClickCallBack;
import com.brimevex.mall.business.home.decoration.StaggerGoodsDecoration;
import com.brimevex.mall.business.mine.adapter.MineAdapter;
import com.brimevex.mall.business.mine.fav.MyFavDataAdapter;
import com.brimevex.mall.business.my.event.OnUserCenterVisible;
import com.brimevex.mall.business.my.event.RefreshUserInfoFromH5;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.icard.CartFavICardAdapter;
import com.brimevex.mall.icard.ICardAdapterWrapper;
import com.brimevex.mall.icard.PageNameProvider;
import com.brimevex.mall.utils.ChatActionHelper;
import com.brimevex.mall.utils.RecyclerItemHelper;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.webview.process.action.PageNeedRefreshActionProcess;
import com.report.Report;
import com.shoppingcat.awsl.R;
import com.tujin.base.annonation.UI;
import com.tujin.base.helper.RecyclerBackTopHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的
 */
@UI(R.layout.fragment_my)
@Report(pageName = "personal")
public class MyFragment extends AppFragment<MyFragmentPresenter> implements BottomDoubleClickCallBack,MineContract.MineIView {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(com.brinotia.imui.R.id.back_top)
    TextView mBackTop;
    @BindView(R.id.float_view)
    View floatView;
    RecyclerBackTopHelper backTopHelper;
    /**
     * 是否是第一次进入
     */
    private boolean isFirstEntry = true;
    /**
     * The same list object is handed to the card adapter in initRecyclerView; onModuleConfig
     * clears and refills it but never replaces it.
     */
    private List<MineItem> dataSource = new ArrayList<>();
    private MineAdapter mineAdapter;
    /**
     * 是否点击过开启通知
     */
    private boolean isClickedOpenNotify = false;
    /**
     * False for one second after refreshWholePage; while it is false, onFragmentVisible does
     * nothing.
     */
    private boolean canExecuteOnFragVisible = true;
    private FloatManager floatManager;
    /**
     * Outermost adapter on the list; load-more state and item insert and remove notices go through
     * it.
     */
    private LoadMoreExpandWrapper loadMoreExpandWrapper;

    @Override
    public MyFragmentPresenter createPresenter() {
        return new MyFragmentPresenter(getContext(), this);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView.
        EventBusHelper.register(this);
        initFloatManager();
        controllerStatusBar(false);
        // The list must be built before the back-to-top helper binds to it and before the config
        // request, because onModuleConfig uses mineAdapter and loadMoreExpandWrapper.
        initRecyclerView();
        backTopHelper = RecyclerBackTopHelper.bind(mBackTop, recyclerView);
        getPresenter().getModuleConfig();
    }

    private void initRecyclerView() {
        mineAdapter = new MineAdapter(getContext());
        mineAdapter.setIpvPage(this);
        // Names each card by its index, which replaces %s, so index 3 gives
        // nav.1.全部.waterfall.3.icard.
        PageNameProvider cardNameProvider = index -> String.format("nav.1.全部.waterfall.%s.icard", index);
        CartFavICardAdapter ICardAdapter = new CartFavICardAdapter(
                recyclerView, dataSource, "1008",
                this, cardNameProvider);
        MyFavDataAdapter favAdapter = new MyFavDataAdapter();
        // Adapters nest from inner to outer: mineAdapter inside ICardAdapterWrapper, together with
        // the card and favourites adapters, inside LoadMoreExpandWrapper, which is what the
        // RecyclerView gets.
        ICardAdapterWrapper iCardAdapterWrapper = new ICardAdapterWrapper(ICardAdapter, favAdapter);
        iCardAdapterWrapper.setAdapter(mineAdapter);
        loadMoreExpandWrapper = new LoadMoreExpandWrapper(iCardAdapterWrapper);
        loadMoreExpandWrapper.setPreloadCount(4);//预加载列表条数
        LoadMoreFooter footer = new LoadMoreFooter(getContext());
        loadMoreExpandWrapper.setLoadMoreView(footer);
        loadMoreExpandWrapper.setOnLoadMoreRequestedListener(new OnLoadMoreListener());
        recyclerView.setLayoutManager(new StaggeredLayoutManagerWrapper(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new StaggerGoodsDecoration());
        recyclerView.setAdapter(loadMoreExpandWrapper);
        // Attached here with the initial data and again in onModuleConfig once the real list
        // arrives.
        RecyclerItemHelper.attach(recyclerView, mineAdapter.getData());
    }

    private void initFloatManager() {
        // The application object must implement AppServiceProvider or this cast fails; if no
        // service is returned, the float view is left unmanaged.
        floatManager = (FloatManager) ((AppServiceProvider) (getContext().getApplicationContext()))
                .getService(getContext(), "ACTIVITY_FLOAT_MANAGER");
        if (floatManager != null) {
            floatManager.setFloatView(floatView);
            floatManager.attachTo(this);
            floatManager.load("personal", "");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The float manager is released together with the view.
        EventBusHelper.unregister(this);
        if (floatManager != null) {
            floatManager.release();
        }
    }

    @Subscribe
    public void onLogin(LoginActivity.LoginEvents.LoginSuccessEvent event) {
        refreshWholePage();
    }

    @Subscribe
    public void onLogout(LoginActivity.LoginEvents.LogoutEvent event) {
        refreshWholePage();
    }

    @Subscribe
    public void refreshUserInfo(RefreshUserInfoFromH5 event) {
        refreshSection(1);
    }

    @Subscribe
    public void clickedOpenNotify(EntityEvents.OpenNotifyEvent event) {
        isClickedOpenNotify = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshByjs(PageNeedRefreshActionProcess.PageNeedRefreshEvent event) {
        // Only refresh requests for this page's report name are handled; the list jumps to the top
        // before reloading.
        if (!"personal".equals(event.pageName)) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        refreshWholePage();
    }

    @Subscribe
    public void onPrimeStateChange(FeatureManager.PrimeStateEvent event) {
        LogUtils.debug("prime", "feature update in my fragment");
        // When offline, shows the network-error toast and skips the reload.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(getString(com.brinotia.imui.R.string.net_error));
            return;
        }
        refreshWholePage();
    }

    @Override
    public void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        // Reports a page view with code 2 when visible and reported() is false; refreshes that the
        // user triggers report code 1.
        if (isVisible && !reported()) {
            reportPV(2);
        }
        // The first visibility change refreshes nothing because initView has already requested the
        // config; isFirstEntry is cleared on every call.
        if (isVisible && !isFirstEntry) {
            onFragmentVisible();
            EventBusHelper.post(new OnUserCenterVisible());
        }
        isFirstEntry = false;
    }

    /**
     * 在fragment界面对员可见时，处理的事件
     */
    private void onFragmentVisible() {
        // Closed for one second after refreshWholePage, so a visibility change during a full
        // reload neither checks notifications nor refreshes items.
        if (!canExecuteOnFragVisible) {
            return;
        }
        checkNotification();
        for (MineItem mineItem : mineAdapter.getData()) {
            mineItem.refresh();
        }
    }

    @Override
    public void onBottomDoubleClick() {
        if (recyclerView == null || backTopHelper == null) {
            return;
        }
        // canScrollVertically(-1) is true when the list is not at its top, so a double tap scrolls
        // up first and a double tap at the top reloads.
        if (recyclerView.canScrollVertically(-1)) {
            backTopHelper.scrollToTop();
        } else {
            refreshWholePage();
        }
    }

    @Override
    public void changeReportStatus(boolean reportStatus) {
        changePageStatus(reportStatus);
    }

    @Override
    public void onModuleConfig(List<MineItem> moduleConfig) {
        // Marks loading finished, refills the shared list in place and redraws everything;
        // load-more is re-enabled so goods pages can follow.
        onLoadFinished(true, null);
        dataSource.clear();
        dataSource.addAll(moduleConfig);
        mineAdapter.setData(dataSource);
        recyclerView.getAdapter().notifyDataSetChanged();
        loadMoreExpandWrapper.setLoadMoreEnabled(true);
        RecyclerItemHelper.attach(recyclerView, mineAdapter.getData());
    }

    @Override
    public void onGoodsList(String sectionTitle,
                            List<MineItem> goodsList, boolean hasNext) {
        // Set before the empty check, so an empty last page with hasNext false still switches the
        // footer off.
        loadMoreExpandWrapper.setLoadMoreEnabled(hasNext);
        if (CollectionUtils.isEmpty(goodsList)) {
            return;//代表没有数据
        }
        if (recyclerView.getAdapter() == null) {
            return;
        }
        //拼凑每一项的goodsSection
        List<MineItem> dataSource = mineAdapter.getData();
        // Counted on the data list, so new items are inserted before any footer.
        int addStart = dataSource.size();
        int addCount = goodsList.size();
        // Example: 5 items, a title, no header yet and 10 goods put the header at index 5, make
        // addCount 11, and announce positions 5–15. With an empty title no header is added and
        // addCount stays at the goods count.
        if (!TextUtils.isEmpty(sectionTitle)) {
            boolean isSectionAdded = false;
            for (MineItem sectionData : dataSource) {
                // The section header is added only once, before the first goods page.
                if (sectionData.getType() == MineItem.TYPE_GOODS_SECTION) {
                    isSectionAdded = true;
                    break;
                }
            }
            if (!isSectionAdded) {
                dataSource.add(new MineItem(MineItem.TYPE_GOODS_SECTION, sectionTitle));
                addCount += 1;
            }
        }
        dataSource.addAll(goodsList);
        recyclerView.getAdapter().notifyItemRangeInserted(addStart, addCount);
    }

    /**
     * 刷新整个页面
     */
    private void refreshWholePage() {
        // When offline, the page stays as it is: no report and no presenter reset.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(getString(com.brinotia.imui.R.string.net_error));
            return;
        }
        // 主动触发刷新时，上报PV
        reportPV(1);
        canExecuteOnFragVisible = false;
        // Reopens the onFragmentVisible gate after one second.
        Observable.timer(1, TimeUnit.SECONDS)
                .subscribe(aLong -> canExecuteOnFragVisible = true);
        // The presenter is reset before the fresh config request, whose reply arrives in
        // onModuleConfig.
        getPresenter().reset();
        getPresenter().getModuleConfig();
    }

    /**
     * 局部刷新
     */
    private void refreshSection(int type) {
        // Refreshes only the first item whose type equals the argument; a list with no match, or
        // an empty list, is left alone.
        if (mineAdapter == null || CollectionUtils.isEmpty(mineAdapter.getData())) {
            return;
        }
        for (MineItem groupItem : mineAdapter.getData()) {
            if (type == groupItem.getType()) {
                groupItem.refresh();
                break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides the status bar again each time the page is shown; the HideEvent is posted on both
        // hide and show.
        if (!hidden) {
            controllerStatusBar(false);
        }
        EventBus.getDefault().post(new StaggeredGridItemController.HideEvent());
    }

    /**
     * 控制状态栏展示
     * @param needShow true 展示，false 不展示
     */
    private void controllerStatusBar(boolean needShow) {
        // No effect when the hosting activity does not implement StatusBarHost; false maps to
        // GONE, true to VISIBLE.
        FragmentActivity activity = getActivity();
        if(activity instanceof StatusBarHost) {
            ((StatusBarHost) activity).setStatusBarVisibility(needShow ? View.VISIBLE : View.GONE);
        }
    }

    private void checkNotification() {
        if (mineAdapter == null || CollectionUtils.isEmpty(mineAdapter.getData())) {
            return;
        }
        MineItem notificationItem = null;
        for (MineItem groupItem : mineAdapter.getData()) {
            if (groupItem.getType() == MineItem.TYPE_OPEN_NOTIFY) {
                notificationItem = groupItem;
                break;
            }
        }
        // Only two cases change the list: notifications on with the row present removes the row,
        // and notifications off with the row absent inserts it. The other two combinations leave
        // the list alone.
        if (NotificationSettingsHelper.isNotificationEnabled(getContext()) && notificationItem != null) {
            int indexOfNotification = mineAdapter.getData().indexOf(notificationItem);
            if (indexOfNotification >= 0) {
                mineAdapter.getData().remove(notificationItem);
                loadMoreExpandWrapper.notifyItemRemoved(indexOfNotification);
            }
            // A pending tap on the open-notification row is acted on once, then cleared.
            if (isClickedOpenNotify) {
                isClickedOpenNotify = false;
                ChatActionHelper chatActionHelper = new ChatActionHelper();
                chatActionHelper.handle(this);
            }
        } else if (!NotificationSettingsHelper.isNotificationEnabled(getContext()) && notificationItem == null) {
            // The counter is raised before the type test, so it ends one past the first account
            // item: an account item at index 2 gives 3. Without any account item it ends at the
            // list size and the row is appended.
            int indexAfterAccount = 0;
            for (MineItem groupItem : mineAdapter.getData()) {
                ++indexAfterAccount;
                if (groupItem.getType() == MineItem.TYPE_ACCOUNT) {
                    break;
                }
            }
            mineAdapter.getData().add(indexAfterAccount, new MineItem(MineItem.TYPE_OPEN_NOTIFY));
            loadMoreExpandWrapper.notifyItemInserted(indexAfterAccount);
        }
    }

    private class OnLoadMoreListener implements LoadMoreExpandWrapper.OnLoadMoreRequestedListener {

        @Override
        public void onLoadMoreRequested() {
            getPresenter().getRecommendGoods(false);
        }
    }
}
