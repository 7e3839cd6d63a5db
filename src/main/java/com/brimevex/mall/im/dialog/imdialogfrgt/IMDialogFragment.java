/*
 * Shows a bottom dialog whose two tabs fill one shared ImListAdapter from ImRequest calls: the
 * orders for the mallId argument, or the browsed goods. Each tab switch clears the list and starts
 * a new request. The Answer callback turns the body, or null on failure, into rows, and show puts
 * them in only while the fragment is still added. Tapping a row dismisses the dialog, then passes
 * the matching original item to the order or history listener, either of which may be null.
 * setPage supplies the report page used in each request's parameters.
 */
package com.brimevex.mall.im.dialog.imdialogfrgt;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brimevex.mall.app.R;
import com.brimevex.mall.entity.goodsentity.BaseGoodsEntity;
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.im.dialog.BaseDialogFragment;
import com.brimevex.mall.im.dialog.HistoryOnItemClickListener;
import com.brimevex.mall.im.dialog.ImListAdapter;
import com.brimevex.mall.im.dialog.OrderOnItemClickListener;
import com.brimevex.mall.im.request.ImRequest;
import com.brimevex.mall.im.response.GoodsListData;
import com.brimevex.mall.im.response.OrderListResponse;
import com.brimevex.mall.utils.ResourceUtils;
import com.report.LinkReportUtils;
import com.report.ReportPage;
import com.tujin.base.net.Response;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The chat's dialog with two tabs: the user's orders with the shop (tab 0) and the goods the user
 * browsed (tab 1, argument "selectedTab"). A tapped row goes to the listener, which sends it as a
 * card, and the dialog closes. Arguments "mallId" (the shop's IM id) and "mallNick".
 */
public class IMDialogFragment extends BaseDialogFragment {
    /**
     * Read at each request through LinkReportUtils.buildParams; a null page is passed on as it is.
     */
    private ReportPage mPage;
    private HistoryOnItemClickListener mHistoryListener;
    private OrderOnItemClickListener mOrderListener;
    /**
     * One adapter serves both tabs, and each select replaces its rows.
     */
    private final ImListAdapter mAdapter = new ImListAdapter();
    private TextView mTabOrder, mTabHistory, mTxtEmpty;

    public void setPage(ReportPage page) {
        mPage = page;
    }

    public void setHistoryOnItemClickListener(HistoryOnItemClickListener listener) {
        mHistoryListener = listener;
    }

    public void setOrderOnItemClickListener(OrderOnItemClickListener listener) {
        mOrderListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_im;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mAdapter);
        mTxtEmpty = view.findViewById(R.id.txtEmpty);
        mTabOrder = view.findViewById(R.id.tabOrder);
        mTabHistory = view.findViewById(R.id.tabHistory);
        mTabOrder.setOnClickListener(v -> select(0));
        mTabHistory.setOnClickListener(v -> select(1));
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getArguments() == null ? "" : getArguments().getString("mallNick"));
        // selectedTab defaults to 0 (orders) when absent; any other value loads browsed goods, and
        // a value other than 1 selects neither tab view.
        select(getArguments() == null ? 0 : getArguments().getInt("selectedTab"));
    }

    private void select(int tab) {
        mTabOrder.setSelected(tab == 0);
        mTabHistory.setSelected(tab == 1);
        // Clearing first removes the old tab's rows and listener while the new request runs, and
        // the empty hint stays hidden until an answer comes.
        mAdapter.setRows(new ArrayList<>(), null);
        mTxtEmpty.setVisibility(View.GONE);
        ImRequest request = ApiServiceFactory.create(ImRequest.class);
        String mallId = getArguments() == null ? "" : getArguments().getString("mallId");
        if (tab == 0) {
            // The request is enqueued, so onAnswer arrives on the main thread through
            // ApiServiceFactory's callback executor.
            request.getOrders(LinkReportUtils.buildParams(null, mPage), mallId, "0").enqueue(new Answer<OrderListResponse>() {
                @Override
                void onAnswer(OrderListResponse body) {
                    // A failed call, an empty body or missing data all become an empty list, which
                    // show turns into the empty hint.
                    List<OrderListResponse.Item> items = body == null || body.data == null || body.data.items == null
                            ? new ArrayList<>() : body.data.items;
                    List<String[]> rows = ImListAdapter.orderRows(items);
                    // items is the list the rows were built from, so a row position indexes the
                    // same order.
                    show(rows, position -> {
                        dismiss();
                        if (mOrderListener != null) {
                            mOrderListener.onItemClick(items.get(position));
                        }
                    });
                }
            });
        } else {
            request.getBrowsedGoods(LinkReportUtils.buildParams(null, mPage)).enqueue(new Answer<Response<GoodsListData>>() {
                @Override
                void onAnswer(Response<GoodsListData> body) {
                    List<BaseGoodsEntity> items = body == null || body.getData() == null || body.getData().items == null
                            ? new ArrayList<>() : body.getData().items;
                    List<String[]> rows = new ArrayList<>();
                    for (BaseGoodsEntity goods : items) {
                        // One row per goods item in list order, so row position n maps back to
                        // items.get(n) in the click handler.
                        rows.add(new String[]{goods.goods_name, "¥" + ResourceUtils.formatPrice(goods.min_normal_price)});
                    }
                    show(rows, position -> {
                        dismiss();
                        if (mHistoryListener != null) {
                            mHistoryListener.onItemClick(items.get(position));
                        }
                    });
                }
            });
        }
    }

    private void show(List<String[]> rows, ImListAdapter.OnRowClickListener listener) {
        // An answer may arrive after the dialog was dismissed; its rows are then dropped.
        if (!isAdded()) {
            return;
        }
        mAdapter.setRows(rows, listener);
        mTxtEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** A call's body (null when it failed). */
    abstract static class Answer<T> implements Callback<T> {
        abstract void onAnswer(T body);

        @Override
        public void onResponse(Call<T> call, retrofit2.Response<T> response) {
            onAnswer(response.body());
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // The throwable is dropped, so callers see only null.
            onAnswer(null);
        }
    }
}
