/*
 * Runs the order search for the keyword held by SearchOrderActivity and lists the matching orders
 * as inflated rows. search cancels any call still in flight, clears the old rows and enqueues a
 * new request. onSuccess passes valid data to showOrders, while a refused answer or a failure
 * shows a toast. It searches when the view is first created while visible and again each time the
 * fragment is unhidden, and it cancels the call when the view is destroyed.
 */
package com.brimevex.mall.business.order.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.http.ResponseCallback;
import com.brimevex.mall.utils.ToastUtils;
import com.report.ReportFragment;
import com.shoppingcat.awsl.R;
import com.tujin.base.net.Response;

import retrofit2.Call;

/**
 * The orders found for the activity's keyword, searched again each time the page shows; the
 * activity's "ref_pos_id" argument says where the search came from.
 */
public class SearchOrderResultFragment extends ReportFragment {

    private LinearLayout resultList;
    private TextView emptyView;
    /**
     * The latest request, kept so that a new search or the view's destruction can cancel it.
     */
    private Call<Response<SearchOrderResult>> call;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_order_result, container, false);
        resultList = view.findViewById(R.id.result_list);
        emptyView = view.findViewById(R.id.result_empty);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment added while hidden waits for onHiddenChanged instead of searching now.
        if (!isHidden()) {
            search();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            search();
        }
    }

    private void search() {
        // Does nothing outside SearchOrderActivity or after the view has been destroyed.
        if (!(getActivity() instanceof SearchOrderActivity) || resultList == null) {
            return;
        }
        if (call != null) {
            call.cancel();
        }
        // Old rows and the empty note are cleared before the request, so the page stays blank
        // until the answer arrives.
        resultList.removeAllViews();
        emptyView.setVisibility(View.GONE);
        String keyword = ((SearchOrderActivity) getActivity()).getKeyParam();
        call = ApiServiceFactory.create(SearchOrderApi.class).search(keyword);
        call.enqueue(new ResponseCallback<Response<SearchOrderResult>>() {
            @Override
            public void onSuccess(Response<SearchOrderResult> result) {
                // The view may have been destroyed while the request was running.
                if (resultList == null) {
                    return;
                }
                // A missing answer, a refusal or absent data shows the message and leaves the list
                // empty.
                if (result == null || !result.success() || result.getData() == null) {
                    ToastUtils.show(result == null ? "" : result.getMessage());
                    return;
                }
                showOrders(result.getData());
            }

            @Override
            public void onFailure(String errorMsg) {
                // No toast is shown for a failure that comes from cancelling the call.
                if (call != null && !call.isCanceled()) {
                    ToastUtils.show(errorMsg);
                }
            }
        });
    }

    private void showOrders(SearchOrderResult result) {
        // A null list and an empty list both show the empty note and add no rows.
        boolean empty = result.list == null || result.list.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            return;
        }
        for (SearchOrderResult.Order order : result.list) {
            // Each row shows the goods name, a description built from the search_order_desc format
            // using the order id, sku text and count, and the status text.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_search_order_result, resultList, false);
            ((TextView) item.findViewById(R.id.order_goods_name)).setText(order.goods_name);
            ((TextView) item.findViewById(R.id.order_desc)).setText(getString(R.string.search_order_desc, order.order_id, order.sku_desc, order.num));
            ((TextView) item.findViewById(R.id.order_status)).setText(order.status_text);
            resultList.addView(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops the callback from running against a destroyed view; nulling resultList
        // covers any callback already on its way.
        if (call != null) {
            call.cancel();
        }
        resultList = null;
    }
}
