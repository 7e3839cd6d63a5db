/*
 * Wires SearchOrderActivity's search views. The constructor finds each required view in the
 * source, stores typed references in the activity's fields, and attaches listeners that forward
 * focus, text and click events to the activity's handlers. unbind undoes this exactly once: it
 * nulls the activity fields and detaches every listener. The private view fields exist only so
 * that unbind can reach the same views again.
 */
package com.brimevex.mall.business.order.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.shoppingcat.awsl.R;

/**
 * Binds the search box, its clear and search buttons and the close button of the order search.
 */
public class SearchOrderActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null, and that null is how a second unbind is
     * detected.
     */
    private SearchOrderActivity target;

    private View viewSearchText;
    private TextWatcher viewSearchTextTextWatcher;
    private View viewSearchDelBtn;
    private View viewCloseBtn;
    private View viewSearchBtn;

    @UiThread
    public SearchOrderActivity_ViewBinding(SearchOrderActivity target) {
        // Uses the window's decor view as the root, so all four ids must be present somewhere in
        // the activity's content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchOrderActivity_ViewBinding(final SearchOrderActivity target, View source) {
        this.target = target;

        View view;
        // If the id is absent from the source, findRequiredView throws, and its message names the
        // field and methods that needed it.
        view = Utils.findRequiredView(source, R.id.search_text, "field 'searchText', method 'SearchEditFocusChange', and method 'onTextChanged'");
        target.searchText = Utils.castView(view, R.id.search_text, "field 'searchText'", EditText.class);
        viewSearchText = view;
        // Focus changes are forwarded with the view and its new focus state.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.SearchEditFocusChange(v, hasFocus);
            }
        });
        // The watcher is kept in a field because removeTextChangedListener needs this same
        // instance to detach it.
        viewSearchTextTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTextChanged(p0, p1, p2, p3);
            }

            // Only onTextChanged is forwarded; the other two callbacks do nothing.
            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) view).addTextChangedListener(viewSearchTextTextWatcher);
        view = Utils.findRequiredView(source, R.id.search_del_btn, "field 'searchDelBtn' and method 'onDelBtnClick'");
        target.searchDelBtn = view;
        viewSearchDelBtn = view;
        // DebouncingOnClickListener calls doClick for a tap and drops clicks that arrive in quick
        // succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDelBtnClick();
            }
        });
        // The close button only gets a listener; no activity field receives it.
        view = Utils.findRequiredView(source, R.id.close_btn, "method 'onCloseBtnClicked'");
        viewCloseBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.search_btn, "field 'searchBtn' and method 'onSearchBtnClicked'");
        target.searchBtn = Utils.castView(view, R.id.search_btn, "field 'searchBtn'", TextView.class);
        viewSearchBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchBtnClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchOrderActivity target = this.target;
        // Calling unbind twice throws, because the target was already cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchText = null;
        target.searchDelBtn = null;
        target.searchBtn = null;

        // Listeners are removed so these views stop calling into the activity after unbind.
        viewSearchText.setOnFocusChangeListener(null);
        ((TextView) viewSearchText).removeTextChangedListener(viewSearchTextTextWatcher);
        viewSearchTextTextWatcher = null;
        viewSearchText = null;
        viewSearchDelBtn.setOnClickListener(null);
        viewSearchDelBtn = null;
        viewCloseBtn.setOnClickListener(null);
        viewCloseBtn = null;
        viewSearchBtn.setOnClickListener(null);
        viewSearchBtn = null;
    }
}
