/*
 * Shows a paged goods list split into series tabs under a header view with a countdown. Loading is
 * started through rWrapper, whose request listener calls requestData with the current mSeriesId,
 * and every response comes back through showAllData. When the user switches tabs, the rows and
 * page offset of the tab being left are cached so that returning to it restores them without a
 * request. requestLoadStatus records which series has a request in flight. Countdown status
 * changes from the header restyle the items, and status 3 clears everything and refreshes.
 */
package com.brimevex.mall.business.channel.newgoods;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.solrato.base.AppFragment;
import com.solrato.base.annotation.Loading;
import com.solrato.base.annotation.MultiStatusView;
import com.solrato.base.expand.ExpandAdapterWrapper;
import com.solrato.base.expand.IOffset;
import com.solrato.base.expand.RefreshLoadWrapper;
import com.solrato.base.router.ArouterHelper;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.utils.FastClickHelper;
import com.brimevex.mall.business.channel.newgoods.entity.NewGoodsEntitys;
import com.brimevex.mall.business.channel.newgoods.itemdelegate.NewGoodsDelegate;
import com.brimevex.mall.business.channel.newgoods.itemdelegate.NewGoodsEmptyDelegate;
import com.brimevex.mall.business.channel.newgoods.itemdelegate.NewGoodsLoadingDelegate;
import com.brimevex.mall.entity.goodsentity.NewGradientPriceGoodsEntity;
import com.brimevex.mall.frgt.PageCallback;
import com.report.Report;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.e.d;
import com.shoppingcat.awsl.R;
import com.tujin.base.annonation.UI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Report(opportunity = 1, pageName = "new_goods_publish")
@Loading(type = 1)
@MultiStatusView(contentId = R.id.new_goods_content_replace_layout,
        loadingLayout = com.brinotia.imui.R.layout.loadpage_loading,
        errorLayout = com.brinotia.imui.R.layout.view_common_error,
        emptyLayout = R.layout.no_data_newgoods_channel,
        retryId = com.brinotia.imui.R.id.error_retry)
@UI(R.layout.fragment_new_goods_channel)
@Route(path = "/main/NewGoodsChannleFragment")
public class NewGoodsChannleFragment extends AppFragment<NewGoodsContract.Presenter>
        implements NewGoodsChannelHeaderView.OnClickTabTtitleListener, NewGoodsChannelHeaderView.OnCountdownIntervalListener,
        NewGoodsContract.View, PageCallback, d {
    private static final String TAG = "NewGoodsChannleFragment";
    @BindView(R.id.sp_new_goods_channel_content)
    Space mSpace;
    @BindView(com.brinotia.imui.R.id.back_top)
    TextView back_top;
    boolean dataLoaded = false;
    RefreshLoadWrapper<IOffset, NewGradientPriceGoodsEntity> rWrapper;
    private NewGoodsChannelHeaderView headerView;
    private NewGoodsDelegate mNewGoodsDelegate;
    private PageTitleListenter pageTitleListenter;
    /**
     * The cacheList and cacheOffset maps are keyed by series id and filled only when leaving a
     * tab; clearCache empties both of them.
     */
    private ArrayMap<String, List<NewGradientPriceGoodsEntity>> cacheList = new ArrayMap<>();//各个栏目的数据集合
    private ArrayMap<String, String> cacheOffset = new ArrayMap<>();//各个栏目的offset
    private ArrayMap<String, Boolean> requestLoadStatus = new ArrayMap<>();//各个栏目是否正在请求数据
    /**
     * Replaced only when a response carries a non-empty series list, and used for both the tab
     * indicator and the countdown times.
     */
    private List<NewGoodsEntitys.SeriesBean> tabItems = new ArrayList<>();//列表头部的所有tab
    YOnScrollListener mOnScrollListener;
    /**
     * The stair id is read from the fragment arguments, and loadData does nothing while it is
     * empty.
     */
    private String stairId = ""; // 从上个页面带来的数据
    /**
     * While this is empty, the next response decides the series, and showAllData adopts whatever
     * id the response carries.
     */
    private String mSeriesId = ""; // 当前界面使用的数据
    /**
     * Starts at -1 so that the first status reported by the header always counts as a change.
     */
    int currentSeriesStatus = -1;

    @Override
    public void preLoadData() {
        // dataLoaded is set only after loadData actually starts loading, so a fragment without a
        // stair id keeps retrying here.
        if (dataLoaded) return;
        if (rWrapper.getData().isEmpty()) {
            loadData();
            needLazyLoad(false);
        }
    }

    @Override
    public NewGoodsContract.Presenter createPresenter() {
        return new NewGoodsPresenter(activity, this);
    }

    private void clearCache() {
        cacheList.clear();
        cacheOffset.clear();
    }

    @Override
    public void showAllData(NewGoodsEntitys data) {
        rWrapper.useIviewLoading(false);
        // The in-flight flag is cleared for the series this response answers.
        requestLoadStatus.put(data.goods_serie_id, false);
        // A response whose series id differs from mSeriesId, such as a late answer for a tab the
        // user has already left, only ends loading and adds no rows.
        String newSerieId = data.goods_serie_id;
        // This is true when the response omits the tab list; otherwise the sizes must match. For
        // example, 3 cached tabs and 4 returned gives false, and the cache is reset.
        boolean seriesCountOk = !CollectionUtils.isEmpty(data.series) ? data.series.size() == tabItems.size() : true;
        // justfySeriesChange returns false only when both lists have the same size and differ at
        // some index, so an empty list on either side counts as unchanged here.
        if (TextUtils.isEmpty(mSeriesId) || !seriesCountOk || !justfyIdIsExit(newSerieId) || !justfySeriesChange(data.series)) {
            mSeriesId = newSerieId;
            //主id为空，或者请求返回的列表数据总数有变化。此时需要重置数据缓存集合
            clearCache();
        } else {
            //tab没有发生变化，此时请求新的流数据，有可能已经是最后一页，后端不返回数据,需要手动添加一个viewType的数据
            if (CollectionUtils.isEmpty(data.goods)) {
                // A viewType 2 row is appended as an end-of-list marker when the page comes back
                // empty, and the offset is cleared along with it.
                NewGradientPriceGoodsEntity statusGoods = new NewGradientPriceGoodsEntity();
                statusGoods.viewType = 2;
                data.goods = data.goods == null ? new ArrayList<>() : data.goods;
                data.goods.add(statusGoods);
                data.offset = "";
            }
        }
        // With no series id and no tabs there is nothing to show, so the list is emptied and
        // loading is marked finished.
        if (TextUtils.isEmpty(newSerieId) && CollectionUtils.isEmpty(data.series)) {
            clearCache();
            rWrapper.loadFinish(true);
            rWrapper.getData().clear();
            rWrapper.notifyDataSetChanged();
            return;
        }

        //返回的tab数据不为空,  页面tab展示, 缓存tab
        if (!CollectionUtils.isEmpty(data.series)) {
            // When a response carries no tab list, the previous tabs stay in place.
            tabItems = data.series;
            headerView.setTabIndicatorItems(tabItems);
        }
        //setHeaderData
        if (data.header != null) headerView.setHeaderView(data.header);

        //setBodyData
        if (!TextUtils.isEmpty(newSerieId) && newSerieId.equals(mSeriesId)) {
            //serie_id存在时，显示数据及设置当前那一项倒计时
            if (!TextUtils.isEmpty(newSerieId)) {
                // This is reached only when the response belongs to the tab currently shown, so
                // the indicator and countdown follow that series.
                headerView.showCurrentTabIndicator(newSerieId);
                setCountDownHeaderView(newSerieId);
            }
            //加载数据
            rWrapper.addData(data.offset, data.goods == null ? Collections.emptyList() : data.goods);
            // The delegate receives the ids after the rows are added, so item clicks and rendering
            // use the current series.
            mNewGoodsDelegate.setIdData(stairId, mSeriesId);

            //报点使用
            if (!CollectionUtils.isEmpty(data.goods)) {
                ((NewGoodsContract.Presenter) getPresenter()).reportLoadData(data.goods, stairId, newSerieId);
            }
            //获取页面title
            if (pageTitleListenter != null && !TextUtils.isEmpty(data.title)) {
                pageTitleListenter.getPageTitle(data.title);
            }
        } else {
            //serie_id变化，提前结束数据请求
            rWrapper.loadFinish(true);
        }
    }

    @Override
    public void requestError(Throwable throwable) {
        // This is keyed by mSeriesId at the time of the error, which may no longer be the series
        // whose request failed if the tab changed in between.
        requestLoadStatus.put(mSeriesId, false);
        rWrapper.loadError(throwable);
    }

    @Override
    public void requestFinish() {
        rWrapper.loadFinish(true);
    }

    @Override
    public int getAdapterSize() {
        // Returns 0 when called before initView has created the wrapper or while the list is
        // empty.
        return rWrapper != null && !CollectionUtils.isEmpty(rWrapper.getData()) ? rWrapper.getData().size() : 0;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        stairId = getArguments().getString("stair_id");

        headerView = new NewGoodsChannelHeaderView(activity, this);
        headerView.setOnClickTabTtitleListener(this);

        // mSeriesId is still empty at this point; the delegate gets the real id later through
        // setIdData.
        mNewGoodsDelegate = new NewGoodsDelegate(activity, stairId, mSeriesId);
        mNewGoodsDelegate.setPage(this);

        NewGoodsLoadingDelegate newGoodsLoadingDelegate = new NewGoodsLoadingDelegate();

        NewGoodsEmptyDelegate emptyDelegate = new NewGoodsEmptyDelegate();

        // This override returns null; rows reach the wrapper through addData in showAllData
        // instead.
        rWrapper = new RefreshLoadWrapper<IOffset, NewGradientPriceGoodsEntity>(activity, mSpace, this, this) {
            @Override
            public List getListByData(@NonNull IOffset iOffset) {
                return null;
            }
        };
        rWrapper.setAdapterWrapper(new ExpandAdapterWrapper(this));
        rWrapper.setTimeOutRefresh(DateUtils.HOUR_IN_MILLIS);
        rWrapper.addHeaderView(headerView)
                .addItemViewDelegates(mNewGoodsDelegate)
                .setOnItemClick(new RefreshLoadWrapper.ItemClickListener<NewGradientPriceGoodsEntity>() {
                    @Override
                    public void onClick(View view, RecyclerView.ViewHolder holder, NewGradientPriceGoodsEntity list, int position) {
                        // Repeated taps within the fast-click window are dropped, so only one
                        // detail page opens.
                        if (FastClickHelper.isFastClick()) {
                            return;
                        }
                        String id = list.goods_id;
                        // The adapter position is passed as a string along with the goods id.
                        ArouterHelper.getInstance().build("/app_support/goodsdetail", NewGoodsChannleFragment.this, position + "")
                                .withString("goods_id", id).navigation();
                    }
                })
                .addItemViewDelegates(newGoodsLoadingDelegate)
                .addItemViewDelegates(emptyDelegate)
                .needShowEmpty(true)
                .setLoadMoreItemMinCount(3)
                .setEmptyViewId(R.layout.no_data_newgoods_channel)
                .setRequestData(new RefreshLoadWrapper.RequestDataListener() {
                    @Override
                    public void requestData(String loadType, int page) {
                        // A request with an empty load type reports a page view with code 1 before
                        // fetching.
                        if (TextUtils.isEmpty(loadType)) {
                            reportPV(1);
                        }
                        NewGoodsChannleFragment.this.requestData(loadType, page);
                    }
                })
                .replace()
                .initLayout();

        mOnScrollListener = new YOnScrollListener();
        rWrapper.getRecyclerView().addOnScrollListener(mOnScrollListener);
    }

    private void requestData(String loadType, int page) {
        // The series is marked in flight before the presenter call, and the flag is cleared by
        // showAllData or requestError.
        requestLoadStatus.put(mSeriesId, true);
        getPresenter().getData(stairId, mSeriesId, loadType, String.valueOf(page));
    }

    @Override
    public void loadData() {
        super.loadData();
        // Loading starts only when a stair id exists, and dataLoaded is set only in that case.
        if (!TextUtils.isEmpty(stairId)) {
            dataLoaded = true;
            rWrapper.load();
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        loadData();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // A page view with code 2 is reported on becoming visible if none has been reported yet.
        rWrapper.onResume();
        if (!reported()) {
            reportPV(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearCache();
        // The header countdown is stopped when the fragment is destroyed.
        headerView.stopCountDown();
    }

    //选择了其中一个tab项
    @Override
    public void onSelectTabIndex(int position, String newSeriesId) {
        if (rWrapper == null) {
            return;
        }
        // Selecting the tab that is already shown is ignored, so its rows are not cleared and
        // reloaded.
        if (newSeriesId.equals(mSeriesId)) {
            return;
        }
        // Before switching, the loaded rows and offset of the old tab are saved so returning to
        // it restores them without a request.
        List<NewGradientPriceGoodsEntity> curList = cacheList.get(mSeriesId);
        // The cached list object is reused and refilled, so no other reference to it keeps stale
        // rows.
        if (curList == null) {
            curList = new ArrayList<>();
            cacheList.put(mSeriesId, curList);
        }
        curList.clear();
        if (!CollectionUtils.isEmpty(rWrapper.getData())) {
            for (NewGradientPriceGoodsEntity item : rWrapper.getData()) {
                // Loading placeholders of viewType 1 are left out, while the viewType 2 end marker
                // is kept, so a restored tab does not show a spinner.
                if (item.viewType != 1) curList.add(item);
            }
        }
        cacheOffset.put(mSeriesId, rWrapper.getPageOffset());
        List<NewGradientPriceGoodsEntity> newList = cacheList.get(newSeriesId);
        String newOffset = cacheOffset.get(newSeriesId);
        //设置老的offset
        rWrapper.setPageOffset(newOffset);

        //停止原来的数据请求
        rWrapper.loadFinish(true);
        // The new tab's cached offset has just been applied, which is null if the tab was never
        // visited. Any pending load is finished before the rows are cleared.
        rWrapper.getData().clear();

        //tab切换的时候，如果当前serie_id下没有缓存数据，直接请求数据
        mSeriesId = newSeriesId;
        // A tab with cached rows is restored directly, with its countdown and delegate ids, and no
        // request is made.
        if (!CollectionUtils.isEmpty(newList)) {
            setCountDownHeaderView(mSeriesId);
            mNewGoodsDelegate.setIdData(stairId, mSeriesId);
            rWrapper.getData().addAll(newList);
            rWrapper.notifyDataSetChanged();
        } else {
            // 显示loading
            NewGradientPriceGoodsEntity pregent = new NewGradientPriceGoodsEntity();
            // A single viewType 1 row acts as the loading placeholder until the response arrives.
            pregent.viewType = 1;
            rWrapper.getData().add(pregent);
            rWrapper.notifyDataSetChanged();
            //没有请求过才请求数据
            if (!(requestLoadStatus.containsKey(mSeriesId) && requestLoadStatus.get(mSeriesId))) {
                // For example, switching A→B→A→B while B's first request is still pending shows
                // the placeholder but does not send a second request for B.
                rWrapper.load();
            }
        }
    }

    private void setCountDownHeaderView(String selectSeriesId) {
        if (headerView != null && !CollectionUtils.isEmpty(tabItems)) {
            long startTimestamp = 0;
            long endTimestamp = 0;
            // With only one tab, its times are used whatever the id is. With several tabs and no
            // match, both timestamps stay 0.
            if (tabItems.size() == 1) {
                startTimestamp = tabItems.get(0).start;
                endTimestamp = tabItems.get(0).deadline;
            } else {
                for (int i = 0; i < tabItems.size(); i++) {
                    if (selectSeriesId.equals(tabItems.get(i).serie_id)) {
                        startTimestamp = tabItems.get(i).start;
                        endTimestamp = tabItems.get(i).deadline;
                        break;
                    }
                }
            }
            headerView.setOnCountdownIntervalListener(this);
            headerView.refreshTime(startTimestamp, endTimestamp);
        }
    }

    @Override
    public void setOnCountdownIntervalListener(int seriesStatus) {
        // Only an actual change triggers a restyle, so repeated ticks with the same status do
        // nothing.
        if (currentSeriesStatus != seriesStatus) {
            currentSeriesStatus = seriesStatus;
            mNewGoodsDelegate.updateSeriesStatus(currentSeriesStatus);
            rWrapper.notifyDataSetChanged();

            // At status 3, the caches are dropped and the series id is reset, so the refreshed
            // response picks the tab again.
            if (currentSeriesStatus == 3) {
                clearCache();
                mSeriesId = "";//跳转刷新界面，重新执行初始化加载
                rWrapper.autoRefresh();
            }
        }
    }

    public void setPageTitleListenter(PageTitleListenter pageTitleListenter) {
        this.pageTitleListenter = pageTitleListenter;
    }

    @OnClick(com.brinotia.imui.R.id.back_top)
    public void clickBackTop(View view) {
        clickBackTop();
    }

    private void clickBackTop() {
        // The button is hidden and a "HomeFrgt" broadcast with what 10025 is sent, but only while
        // the fragment is attached to an activity.
        back_top.setVisibility(View.GONE);
        Intent intent = new Intent("HomeFrgt");
        intent.putExtra("what", 10025);
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
        scrollToPosition();
    }

    private void scrollToPosition() {
        if (mOnScrollListener != null){
            // The accumulated scroll distance is reset so that the button stays hidden until the
            // list is scrolled past the threshold again.
            mOnScrollListener.totalDy = 0;
        }
        if (rWrapper.getRecyclerView() != null) {
            rWrapper.getRecyclerView().scrollToPosition(0);
        }
    }

    private boolean justfyIdIsExit(String newSerieId) {
        // Returns false when no tabs are cached yet, which makes showAllData reset the cache.
        if (CollectionUtils.isEmpty(tabItems)) {
            return false;
        }
        boolean exist = false;
        for (int i = 0; i < tabItems.size(); i++) {
            if (tabItems.get(i).serie_id.equals(newSerieId)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    private boolean justfySeriesChange(List<NewGoodsEntitys.SeriesBean> data) {
        // Returns true for an empty list on either side or different sizes, and false only when
        // the ids differ at some index.
        if (CollectionUtils.isEmpty(tabItems) || CollectionUtils.isEmpty(data) || tabItems.size() != data.size()) {
            return true;
        }
        for (int i = 0; i < tabItems.size(); i++) {
            if (!tabItems.get(i).serie_id.equals(data.get(i).serie_id)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRefresh(@NonNull j refreshLayout) {

    }

    @Override
    public void onLoadMore(@NonNull j refreshLayout) {

    }

    /**
     * These three view callbacks, like onRefresh and onLoadMore above, have empty bodies; all
     * response handling in this class happens in showAllData.
     */
    @Override
    public void showHeaderData(NewGoodsEntitys.HeaderBean data) {

    }

    @Override
    public void showTabsData(List<NewGoodsEntitys.SeriesBean> tabItems) {

    }

    @Override
    public void showListData(List<NewGradientPriceGoodsEntity> data) {

    }

    /**
     * Receives data.title from a response for the current series, and only when that title is
     * non-empty.
     */
    public interface PageTitleListenter {
        void getPageTitle(String title);
    }

    class YOnScrollListener extends RecyclerView.OnScrollListener {

        private int totalDy = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            totalDy += dy;
            // The button shows once the summed dy exceeds 800. For example, scrolling down 900
            // shows it, and then scrolling up 200 leaves 700 and hides it.
            if (totalDy > 800) {
                if (back_top.getVisibility() == View.GONE) {
                    back_top.setVisibility(View.VISIBLE);
                }
            } else {
                if (back_top.getVisibility() == View.VISIBLE) {
                    back_top.setVisibility(View.GONE);
                }
            }
        }
    }

}
