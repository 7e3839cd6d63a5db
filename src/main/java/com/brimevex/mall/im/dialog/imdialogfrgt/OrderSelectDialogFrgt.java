/*
 * Shows a bottom sheet of the user's orders with one shop and hands the tapped order to a
 * listener. The arguments choose the title and the query, and the list is fetched once in
 * onViewCreated. The answer fills the adapter and shows or hides the empty text. setPage and
 * setOnItemClickListener belong before the view is created, since the request and the click
 * handler read those fields then.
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
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.im.dialog.BaseDialogFragment;
import com.brimevex.mall.im.dialog.ImListAdapter;
import com.brimevex.mall.im.dialog.OrderOnItemClickListener;
import com.brimevex.mall.im.request.ImRequest;
import com.brimevex.mall.im.response.OrderListResponse;
import com.report.LinkReportUtils;
import com.report.ReportPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the user's orders with the shop (arguments "mallId", "mallNick", "orderState": the
 * states to list, "shenQingShouHou": for an after-sales request, else a complaint). The listener
 * gets the tapped order.
 */
public class OrderSelectDialogFrgt extends BaseDialogFragment {
    /**
     * Read once, when the order request is sent in onViewCreated; setting it later does not change
     * that request.
     */
    private ReportPage mPage;
    private OrderOnItemClickListener mListener;
    private final ImListAdapter mAdapter = new ImListAdapter();

    public void setPage(ReportPage page) {
        mPage = page;
    }

    public void setOnItemClickListener(OrderOnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_order_select;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments an empty bundle is read, so shenQingShouHou is false (complaint title)
        // and mallId and orderState are null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) view.findViewById(R.id.txtTitle)).setText(args.getBoolean("shenQingShouHou") ? "选择要申请售后的订单" : "选择要投诉的订单");
        TextView empty = view.findViewById(R.id.txtEmpty);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mAdapter);
        ApiServiceFactory.create(ImRequest.class).getOrders(LinkReportUtils.buildParams(null, mPage), args.getString("mallId"),
                args.getString("orderState")).enqueue(new IMDialogFragment.Answer<OrderListResponse>() {
            @Override
            void onAnswer(OrderListResponse body) {
                // The answer can arrive after the dialog was dismissed; views and the listener are
                // then left alone.
                if (!isAdded()) {
                    return;
                }
                // A missing body, data or list all count as no orders, so the empty text shows
                // instead of a failure.
                List<OrderListResponse.Item> items = body == null || body.data == null || body.data.items == null
                        ? new ArrayList<>() : body.data.items;
                List<String[]> rows = ImListAdapter.orderRows(items);
                // The click maps the row position straight back into items, so the rows must keep
                // items' order: position 2 hands on items.get(2).
                mAdapter.setRows(rows, position -> {
                    if (mListener != null) {
                        mListener.onItemClick(items.get(position));
                    }
                });
                empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
