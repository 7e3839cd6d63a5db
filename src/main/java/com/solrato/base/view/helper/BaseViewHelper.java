/*
 * Inflates the layout a subclass names, puts it in its placeholder's parent at the placeholder's
 * index with the placeholder's layout params, then binds the subclass's ButterKnife fields to the
 * new view.
 */
package com.solrato.base.view.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * A part of a page drawn from its own layout ({@link #layoutId()}), put in the place of the
 * placeholder view it is given; its ButterKnife fields are bound to that layout.
 */
public abstract class BaseViewHelper {
    protected final Context context;
    protected final View view;

    public BaseViewHelper(Context context, View placeholder) {
        this.context = context;
        // layoutId() is called from this constructor before any subclass field is set, so it must
        // return an id that does not depend on the subclass's own fields.
        view = LayoutInflater.from(context).inflate(layoutId(), null);
        // A placeholder with no ViewGroup parent is left where it is; the inflated view stays
        // detached but is still kept in view and bound.
        if (placeholder.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) placeholder.getParent();
            int index = parent.indexOfChild(placeholder);
            parent.removeView(placeholder);
            parent.addView(view, index, placeholder.getLayoutParams());
        }
        // Binding comes last and runs against the inflated view, so the fields point into the new
        // layout, not the placeholder.
        ButterKnife.bind(this, view);
    }

    public Context getContext() {
        return context;
    }

    public abstract int layoutId();
}
