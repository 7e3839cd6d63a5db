// Stand-in for the maker's tujin base library (com.tujin.base.helper): the back-to-top button of a list, shown once the
// list is scrolled past its first screen; a tap scrolls back to the top.
package com.tujin.base.helper;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerBackTopHelper {
    private final View button;
    private final RecyclerView recyclerView;

    private RecyclerBackTopHelper(View button, RecyclerView recyclerView) {
        this.button = button;
        this.recyclerView = recyclerView;
        button.setVisibility(View.GONE);
        button.setOnClickListener(v -> backToTop());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                button.setVisibility(rv.computeVerticalScrollOffset() > rv.getHeight() ? View.VISIBLE : View.GONE);
            }
        });
    }

    public static RecyclerBackTopHelper attach(View button, RecyclerView recyclerView) {
        return new RecyclerBackTopHelper(button, recyclerView);
    }

    public static RecyclerBackTopHelper bind(View button, RecyclerView recyclerView) {
        return attach(button, recyclerView);
    }

    public void backToTop() {
        recyclerView.scrollToPosition(0);
        button.setVisibility(View.GONE);
    }

    public void scrollToTop() {
        backToTop();
    }
}
