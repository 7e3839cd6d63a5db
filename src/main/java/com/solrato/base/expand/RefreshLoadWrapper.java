/*
 * Owns the rows in data, which rawAdapter shows through a chain of adapters, and drives them with
 * a small state machine. load() resets the paging state and calls request(). Answers come back
 * through onAnswer() or addData(String, List), and loadFinish() or loadError() end each round,
 * telling the LoadMoreExpandWrapper whether to keep its footer. The footer then calls loadMore()
 * as the end nears, which calls request() again with isRefresh false. Layout setup counts only
 * before initLayout(), which replace() and the first load() run. Source requests are Rx
 * subscriptions held in disposables; listener requests belong to the page.
 */
package com.solrato.base.expand;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.manager.LoginManager;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.tujin.base.expand.loading.LoadingHandler;
import com.tujin.base.mvp.IBaseView;
import com.tujin.base.net.Response;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A paged list: pull to refresh, more pages as the user nears the end. The pages come from the
 * request sources in turn: a source is asked with the offset its last page gave until a page has
 * no offset, then the next source starts from "" (the cart: its lines, then recommended goods).
 * A page without sources asks its {@link RequestDataListener} and hands the answer to
 * {@link #addData(String, List)}. {@link #getListByData(IOffset)} turns each answer into rows;
 * {@link #isRefresh} tells a first page from a further one.
 * <p>
 * The list takes the place of the placeholder view it is given ({@link #replace()}), or uses the
 * given RecyclerView.
 */
public abstract class RefreshLoadWrapper<D extends IOffset, T> {
    private final Context context;
    private final View placeholder;
    private final IBaseView iView;
    private final LifecycleProvider lifecycleProvider;
    private final RecyclerView recyclerView;
    private final SwipeRefreshLayout refreshLayout;
    /**
     * Holds the refresh layout and, once inflated, the empty layout. It is null with a given
     * RecyclerView, and iView is null there too, so such a list shows no empty view at all.
     */
    private final FrameLayout container;
    private View emptyView;

    private final List<T> data = new ArrayList<>();
    private final List<RequestSource> sources = new ArrayList<>();
    private final MultiItemTypeAdapter<T> rawAdapter;
    private final List<View> headers = new ArrayList<>();
    private AdapterWrapper adapterWrapper;
    private LoadMoreExpandWrapper loadMoreAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private ItemClickListener<T> itemClick;
    private ItemClickListener<T> itemLongClick;
    private RequestDataListener requestDataListener;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * True from load() until the first answer or error; it decides whether addData replaces or
     * appends.
     */
    protected boolean isRefresh;
    /**
     * Index of the source now asked. It equals sources.size() once the last source has given a
     * page with no offset.
     */
    protected int currentSourceIndex;
    /**
     * Offset for the next request; it is "" on refresh and when one source hands over to the next.
     */
    private String pageOffset = "";
    /**
     * Counts requests since the last load(), starting at 1, and a failed request takes its count
     * back. Only the RequestDataListener sees it.
     */
    private int page;
    private boolean loading;
    private boolean replaced;
    private boolean layoutDone;
    private boolean showEmpty = true;
    private int emptyViewId;
    /**
     * With the default of 1, an empty list never asks for more pages.
     */
    private int loadMoreItemMinCount = 1;
    private int pageSize = 20;
    private boolean showNoMore = true;
    private boolean refreshEnabled = true;
    /**
     * 0 turns the refresh on resume off. lastRefreshTime stays 0 until the first load().
     */
    private long timeOutRefresh;
    private long lastRefreshTime;
    private boolean checkLogin;
    private boolean saveList;
    private boolean useIviewLoading = true;

    public RefreshLoadWrapper(Context context, View placeholder, IBaseView iView, LifecycleProvider lifecycleProvider) {
        this.context = context;
        this.placeholder = placeholder;
        this.iView = iView;
        this.lifecycleProvider = lifecycleProvider;
        // The views nest as container, then refreshLayout, then recyclerView; replace() puts the
        // container where the placeholder was.
        recyclerView = new RecyclerView(context);
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(this::load);
        container = new FrameLayout(context);
        container.addView(refreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rawAdapter = new MultiItemTypeAdapter<>(context, data);
    }

    /** A list in the given RecyclerView, without pull to refresh and without a page view. */
    public RefreshLoadWrapper(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.placeholder = null;
        this.iView = null;
        this.lifecycleProvider = null;
        this.recyclerView = recyclerView;
        refreshLayout = null;
        container = null;
        refreshEnabled = false;
        rawAdapter = new MultiItemTypeAdapter<>(context, data);
    }

    /** The rows of one answer. */
    public abstract List<T> getListByData(@NonNull D data);

    // ---- setup ----

    public RefreshLoadWrapper<D, T> setAdapterWrapper(AdapterWrapper adapterWrapper) {
        this.adapterWrapper = adapterWrapper;
        return this;
    }

    public RefreshLoadWrapper<D, T> addHeaderView(View header) {
        headers.add(header);
        return this;
    }

    @SuppressWarnings("unchecked")
    public RefreshLoadWrapper<D, T> addItemViewDelegates(ItemViewDelegate delegate) {
        rawAdapter.addItemViewDelegate(delegate);
        return this;
    }

    public RefreshLoadWrapper<D, T> setOnItemClick(ItemClickListener<T> listener) {
        itemClick = listener;
        return this;
    }

    public RefreshLoadWrapper<D, T> setOnItemLongClick(ItemClickListener<T> listener) {
        itemLongClick = listener;
        return this;
    }

    /** Whether an empty first page shows the empty view. */
    public RefreshLoadWrapper<D, T> needShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
        return this;
    }

    /** The layout shown in the list's place when it is empty; without it the page's empty view shows. */
    public RefreshLoadWrapper<D, T> setEmptyViewId(int layoutId) {
        emptyViewId = layoutId;
        return this;
    }

    /** More pages are asked for only once the list holds this many rows. */
    public RefreshLoadWrapper<D, T> setLoadMoreItemMinCount(int count) {
        loadMoreItemMinCount = count;
        return this;
    }

    public RefreshLoadWrapper<D, T> setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public RefreshLoadWrapper<D, T> showNoMoreView(boolean show) {
        showNoMore = show;
        return this;
    }

    public RefreshLoadWrapper<D, T> noRefresh() {
        refreshEnabled = false;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
        return this;
    }

    public RefreshLoadWrapper<D, T> setRequestData(RequestDataListener listener) {
        requestDataListener = listener;
        return this;
    }

    public RefreshLoadWrapper<D, T> addRequestSource(RequestSource source) {
        sources.add(source);
        return this;
    }

    public RefreshLoadWrapper<D, T> setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public RefreshLoadWrapper<D, T> setItemDecoration(RecyclerView.ItemDecoration decoration) {
        itemDecoration = decoration;
        return this;
    }

    /** Puts the list in the placeholder's place. */
    public RefreshLoadWrapper<D, T> replace() {
        if (!replaced && placeholder != null && placeholder.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) placeholder.getParent();
            int index = parent.indexOfChild(placeholder);
            parent.removeView(placeholder);
            // The container takes the placeholder's id, index and layout params, so lookups by
            // that id and the parent's layout now find the list.
            container.setId(placeholder.getId());
            parent.addView(container, index, placeholder.getLayoutParams());
        }
        // Set even when nothing was swapped, so a placeholder without a parent is never tried
        // again.
        replaced = true;
        return initLayout();
    }

    /** Gives the list its layout manager, decoration and adapters. */
    public RefreshLoadWrapper<D, T> initLayout() {
        // Runs once. A layout manager, decoration or adapter wrapper set later is ignored, and
        // HeaderAdapter exists only if a header was added before this call.
        if (layoutDone) {
            return this;
        }
        layoutDone = true;
        recyclerView.setLayoutManager(layoutManager != null ? layoutManager : new LinearLayoutManager(context));
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        rawAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                click(itemClick, view, holder, position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return click(itemLongClick, view, holder, position);
            }
        });
        RecyclerView.Adapter adapter = rawAdapter;
        // The chain is rawAdapter, then HeaderAdapter, then the adapter wrapper, with
        // LoadMoreExpandWrapper outermost as the adapter getUsedAdapter returns.
        if (!headers.isEmpty()) {
            adapter = new HeaderAdapter(adapter);
        }
        if (adapterWrapper != null) {
            adapter = adapterWrapper.wrap(adapter);
        }
        loadMoreAdapter = new LoadMoreExpandWrapper(adapter);
        loadMoreAdapter.setLoadMoreView(new LoadMoreFooter(context));
        loadMoreAdapter.setOnLoadMoreRequestedListener(this::loadMore);
        // No footer text shows until the first load ends; loadFinish sets it from then on.
        loadMoreAdapter.setShowNoMore(false);
        recyclerView.setAdapter(loadMoreAdapter);
        return this;
    }

    private boolean click(ItemClickListener<T> listener, View view, RecyclerView.ViewHolder holder, int position) {
        // The position counts the header rows: with 2 headers, a click at position 5 is data index
        // 3. A header position gives a negative index and calls nothing.
        int index = position - headers.size();
        if (listener == null || index < 0 || index >= data.size()) {
            return false;
        }
        listener.onClick(view, holder, data.get(index), index);
        return true;
    }

    /** After this long since the last refresh, {@link #onResume()} refreshes. */
    public RefreshLoadWrapper<D, T> setTimeOutRefresh(long millis) {
        timeOutRefresh = millis;
        return this;
    }

    /** A refresh while logged out asks for nothing and empties the list. */
    public RefreshLoadWrapper<D, T> setCheckLoginWhenRefresh(boolean checkLogin) {
        this.checkLogin = checkLogin;
        return this;
    }

    /** Keeps the rows on show during a refresh until the new first page replaces them. */
    public RefreshLoadWrapper<D, T> isNeedSaveList(boolean saveList) {
        this.saveList = saveList;
        return this;
    }

    /** Whether a refresh of an empty list shows the page's loading view. */
    public RefreshLoadWrapper<D, T> useIviewLoading(boolean use) {
        useIviewLoading = use;
        return this;
    }

    // ---- loading ----

    /** Loads the first page again. */
    public void load() {
        if (!replaced) {
            replace();
        }
        // Clearing drops answers still on their way from an earlier round, so they can no longer
        // land in the new list. Requests made through the RequestDataListener are not cancelled
        // here.
        disposables.clear();
        isRefresh = true;
        currentSourceIndex = 0;
        pageOffset = "";
        page = 0;
        lastRefreshTime = System.currentTimeMillis();
        // Without saveList the old rows go at once. With it they stay until addData replaces them,
        // and a failed refresh keeps them and shows only a message.
        if (!saveList && !data.isEmpty()) {
            data.clear();
            notifyDataSetChanged();
        }
        if (checkLogin && !LoginManager.getInstance().isLogin()) {
            // nothing to ask for without a login: an empty first page, coming back as an answer does
            disposables.add(AndroidSchedulers.mainThread().scheduleDirect(() -> {
                addData(new ArrayList<>());
                loadFinish(true);
            }));
            return;
        }
        // The loading view covers only an empty list, so with saveList and rows on show a refresh
        // shows just the spinner.
        if (useIviewLoading && data.isEmpty() && iView != null) {
            LoadingHandler handler = iView.loadingHandler();
            if (handler != null) {
                handler.showLoading();
            }
        }
        request();
    }

    /** Scrolls to the top and refreshes, showing the refresh spinner. */
    public void autoRefresh() {
        recyclerView.scrollToPosition(0);
        // The spinner is set by hand because setRefreshing does not call the refresh listener, so
        // load() runs once.
        if (refreshLayout != null && refreshEnabled) {
            refreshLayout.setRefreshing(true);
        }
        load();
    }

    private void loadMore() {
        if (loading || !hasMore() || data.size() < loadMoreItemMinCount) {
            // When a round can't start, this syncs the footer to the real state.
            // setLoadMoreEnabled also clears the footer's requested flag, so a later bind may ask
            // again.
            loadMoreAdapter.setLoadMoreEnabled(!loading && hasMore() && data.size() >= loadMoreItemMinCount);
            return;
        }
        isRefresh = false;
        request();
    }

    private boolean hasMore() {
        if (sources.isEmpty()) {
            // Without sources, more exists only while the last answer gave an offset, so
            // addData("", list) ends paging.
            return requestDataListener != null && !TextUtils.isEmpty(pageOffset);
        }
        // With sources, paging goes on until every source has ended. For example, two sources end
        // once the second gives no offset.
        return currentSourceIndex < sources.size();
    }

    @SuppressWarnings("unchecked")
    private void request() {
        loading = true;
        page++;
        if (sources.isEmpty()) {
            if (requestDataListener != null) {
                // A refresh always asks with "", whatever pageOffset holds. The answer must come
                // back through addData(String, List) or loadError.
                requestDataListener.requestData(isRefresh ? "" : pageOffset, page);
            }
            return;
        }
        // currentSourceIndex is below sources.size() here: load() resets it, and loadMore() checks
        // hasMore() first.
        Observable<Response> observable = sources.get(currentSourceIndex).requestData(pageOffset, pageSize);
        observable = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        if (lifecycleProvider != null) {
            // Bound to the lifecycle, the request ends with the page. The disposable lets load()
            // and release() cancel it.
            observable = observable.compose(lifecycleProvider.bindToLifecycle());
        }
        disposables.add(observable.subscribe(this::onAnswer, this::loadError));
    }

    @SuppressWarnings("unchecked")
    private void onAnswer(Response response) {
        // A failed or missing response goes down the error path with its message, or "" when there
        // is none.
        if (response == null || !response.success()) {
            loadError(new IllegalStateException(response == null ? "" : response.getMessage()));
            return;
        }
        D answer = (D) response.getData();
        pageOffset = answer == null || answer.getOffset() == null ? "" : answer.getOffset();
        // An empty offset ends this source, and the next request goes to the next source with "".
        // For example, a source answering with offset "p2" is asked again with "p2"; answering
        // with no offset moves the index from 0 to 1.
        if (TextUtils.isEmpty(pageOffset)) {
            currentSourceIndex++;
        }
        List<T> list = getListByData(answer);
        // A null list counts as an empty page, so a first page still clears the old rows and shows
        // the empty state.
        addData(list == null ? new ArrayList<>() : list);
        loadFinish(true);
        // A first page too short to scroll asks for the next at once (the next source on an empty cart).
        if (!loading && hasMore() && data.size() >= loadMoreItemMinCount && list != null && list.size() < pageSize
                && !recyclerView.canScrollVertically(1)) {
            // Posted rather than called, so it runs after this answer is handled. loadMore then
            // checks loading and hasMore again.
            recyclerView.post(this::loadMore);
        }
    }

    /** The rows of a page asked through the {@link RequestDataListener}, with the offset of the next page. */
    public void addData(String offset, List<T> list) {
        // The offset is stored before the rows, so loadFinish sees whether more pages follow; a
        // null or "" offset ends paging.
        pageOffset = offset == null ? "" : offset;
        addData(list);
        loadFinish(true);
    }

    /** Adds a page's rows; those of a first page take the place of the old ones. */
    public void addData(List<T> list) {
        // The first page clears isRefresh, so any later page of the same round appends.
        if (isRefresh) {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
            notifyDataSetChanged();
            isRefresh = false;
            if (data.isEmpty() && showEmpty) {
                // An empty first page shows the empty state only if needShowEmpty allows it;
                // otherwise the empty list shows as content.
                showContentStatus(false, null);
            } else {
                showContentStatus(true, null);
            }
        } else if (list != null && !list.isEmpty()) {
            int start = data.size();
            data.addAll(list);
            // Positions are shifted past the headers. With 2 headers, 20 rows and 10 new ones, the
            // range inserted is 22 to 31. An empty later page changes nothing.
            getUsedAdapter().notifyItemRangeInserted(start + headers.size(), list.size());
        }
    }

    /** Shows the list (true) or the empty view (false). */
    public void showContentStatus(boolean content, String message) {
        if (content) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (iView != null) {
                iView.showContent();
            }
        } else if (emptyViewId != 0 && container != null) {
            // The empty layout is inflated once and added last to the container, so it draws over
            // the list. Later calls only show or hide it.
            if (emptyView == null) {
                emptyView = LayoutInflater.from(context).inflate(emptyViewId, container, false);
                container.addView(emptyView);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else if (iView != null) {
            iView.showEmpty();
        }
    }

    /** A load ended; loading more is on while more pages may follow. */
    public void loadFinish(boolean success) {
        loading = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (loadMoreAdapter != null) {
            // Each call re-arms the footer's one-request guard through setLoadMoreEnabled. After a
            // failure, more is false, so loading more stays off until the next load().
            boolean more = success && hasMore() && data.size() >= loadMoreItemMinCount;
            loadMoreAdapter.setLoadMoreEnabled(more);
            // The no-more text needs rows above it, so an empty list never gets it.
            loadMoreAdapter.setShowNoMore(showNoMore && !more && !data.isEmpty());
        }
    }

    /** A load failed: the error view when nothing shows yet, else a message. */
    public void loadError(Throwable throwable) {
        boolean first = isRefresh;
        isRefresh = false;
        // Takes back the count that request() added, so the next request reuses the same page
        // number.
        page--;
        loadFinish(false);
        if (iView == null) {
            return;
        }
        // Only a failed first load of an empty list shows the error view. A failed later page, or
        // a refresh with saved rows, shows a message instead.
        if (first && data.isEmpty()) {
            iView.showError(throwable);
        } else {
            iView.showMessage(throwable == null ? null : throwable.getMessage());
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /** Refreshes when the time set with {@link #setTimeOutRefresh(long)} has passed since the last refresh. */
    public void onResume() {
        // With a timeout of 60000 and the last load() 90 seconds ago, the list reloads. It never
        // reloads before the first load() or while a round is running.
        if (timeOutRefresh > 0 && lastRefreshTime > 0 && !loading
                && System.currentTimeMillis() - lastRefreshTime >= timeOutRefresh) {
            load();
        }
    }

    public void release() {
        // Cancels the Rx requests and a pending logged-out answer; clear() leaves the container
        // usable, so load() still works afterwards.
        disposables.clear();
    }

    // ---- data and views ----

    public List<T> getData() {
        return data;
    }

    /** Replaces the rows without telling the adapter (the caller dispatches the changes). */
    public void setData(List<T> list) {
        // The identity check keeps data.clear() from emptying the list being copied when the
        // caller hands back getData().
        if (list != data) {
            data.clear();
            data.addAll(list);
        }
    }

    public String getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(String offset) {
        pageOffset = offset == null ? "" : offset;
    }

    public void notifyDataSetChanged() {
        if (getUsedAdapter() != null) {
            getUsedAdapter().notifyDataSetChanged();
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** The adapter the RecyclerView shows: its positions are those of {@link #getData()} after the headers. */
    public RecyclerView.Adapter getUsedAdapter() {
        return recyclerView.getAdapter();
    }

    /** Puts the header views before the rows. */
    private class HeaderAdapter extends WrappedAdapter {
        /**
         * Each header gets its own type, TYPE_HEADER plus its index, so every header view has its
         * own holder; the second header is TYPE_HEADER + 1.
         */
        private static final int TYPE_HEADER = Integer.MAX_VALUE - 1000;

        HeaderAdapter(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        @Override
        protected int getHeaderCount() {
            return headers.size();
        }

        @Override
        public int getItemCount() {
            return headers.size() + super.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position < headers.size() ? TYPE_HEADER + position : super.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
                View header = headers.get(viewType - TYPE_HEADER);
                // Only a staggered grid changes the header's params, to span all columns; other
                // layouts keep the params the header already has.
                if (((RecyclerView) parent).getLayoutManager() instanceof android.support.v7.widget.StaggeredGridLayoutManager) {
                    android.support.v7.widget.StaggeredGridLayoutManager.LayoutParams lp =
                            new android.support.v7.widget.StaggeredGridLayoutManager.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setFullSpan(true);
                    header.setLayoutParams(lp);
                }
                return new RecyclerView.ViewHolder(header) {
                };
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Header positions are not bound, because the header views come ready and rawAdapter
            // has no row for them.
            if (position >= headers.size()) {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position >= headers.size()) {
                super.onBindViewHolder(holder, position);
            }
        }

        @Override
        protected boolean isInnerHolder(RecyclerView.ViewHolder holder) {
            int type = holder.getItemViewType();
            return type < TYPE_HEADER || type >= TYPE_HEADER + headers.size();
        }
    }

    // ---- callbacks ----

    public interface ItemClickListener<T> {
        /**
         * position is the index in getData(), not the adapter position, and data is the row at
         * that index.
         */
        void onClick(View view, RecyclerView.ViewHolder holder, T data, int position);
    }

    public interface OnItemClickListener<T> extends ItemClickListener<T> {
    }

    /** Asks for a page: loadType is "" for the first page, else the offset; page counts from 1. */
    public interface RequestDataListener {
        void requestData(String loadType, int page);
    }

    /** One source of pages: asked with the offset its last page gave ("" first) and the page size. */
    public interface RequestSource<X> {
        /**
         * onAnswer casts the response's data to D without a check, so each source must answer with
         * the wrapper's own answer type.
         */
        Observable<Response<X>> requestData(String offset, int pageSize);
    }

    /** Wraps the list's adapter (the list then shows the wrapping adapter). */
    public interface AdapterWrapper {
        /**
         * The result goes between the header adapter and the load-more wrapper, so it sees header
         * rows but not the footer.
         */
        RecyclerView.Adapter wrap(RecyclerView.Adapter adapter);
    }
}
