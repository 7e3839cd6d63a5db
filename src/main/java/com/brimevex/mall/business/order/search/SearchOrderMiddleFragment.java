/*
 * Shows saved order search keywords as a vertical list of tappable rows. loadHistoryData reads the
 * records from DatabaseUtils on the io scheduler and passes them to showHistory on the main
 * thread. It runs when the view is created, whenever the fragment is shown again, and after the
 * clear button empties the store. A tapped row hands its keyword and a position id back to
 * SearchOrderActivity.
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

import com.brimevex.mall.entity.dbEntity.SearchOrderRecord;
import com.brimevex.mall.utils.DatabaseUtils;
import com.report.ReportFragment;
import com.shoppingcat.awsl.R;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The order search history (the local store, the latest first): a tap searches that keyword again,
 * "clear" empties it. Loaded again each time the page shows.
 */
public class SearchOrderMiddleFragment extends ReportFragment {

    private LinearLayout historyList;
    private View historyLayout;
    /**
     * The pending load, kept so that a newer load or the view's destruction can cancel it.
     */
    private Disposable loading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_order_middle, container, false);
        historyLayout = view.findViewById(R.id.history_layout);
        historyList = view.findViewById(R.id.history_list);
        view.findViewById(R.id.history_clear).setOnClickListener(v -> {
            // Clearing runs off the main thread, and the list reloads only after it completes; the
            // reload then hides the now empty section.
            Observable.fromCallable(() -> {
                DatabaseUtils.clearSearchOrderRecords();
                return true;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(done -> loadHistoryData());
        });
        loadHistoryData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadHistoryData();
        }
    }

    public void loadHistoryData() {
        // Disposing the previous load first stops an older, slower result from overwriting a newer
        // one.
        if (loading != null) {
            loading.dispose();
        }
        loading = Observable.fromCallable(DatabaseUtils::loadSearchOrderRecords)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showHistory, Throwable::printStackTrace);
    }

    private void showHistory(List<SearchOrderRecord> records) {
        // Null after onDestroyView, so a result that arrives late is dropped.
        if (historyList == null) {
            return;
        }
        historyList.removeAllViews();
        // The whole history section is hidden when there are no records.
        historyLayout.setVisibility(records.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < records.size(); i++) {
            final String keyWord = records.get(i).getKeyWord();
            // Position ids count from 1, so the third row gets search.history.3.
            final String posId = "search.history." + (i + 1);
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_search_order_history, historyList, false);
            item.setText(keyWord);
            item.setOnClickListener(v -> {
                // The tap does nothing when the fragment sits in any other activity.
                if (getActivity() instanceof SearchOrderActivity) {
                    ((SearchOrderActivity) getActivity()).search(keyWord, posId);
                }
            });
            historyList.addView(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loading != null) {
            loading.dispose();
        }
        // Marks the view as gone for the null check in showHistory.
        historyList = null;
    }
}
