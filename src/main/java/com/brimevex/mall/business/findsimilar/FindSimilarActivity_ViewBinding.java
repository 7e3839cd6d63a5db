/*
 * Connects FindSimilarActivity's fields to views found under a source view and clears them again.
 * The one-argument constructor uses the window's decor view as the source, so the activity's
 * content must already be set. unbind nulls the fields and removes the back-top listener, and a
 * second call throws IllegalStateException.
 */
package com.brimevex.mall.business.findsimilar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brinotia.imui.R;

/**
 * Binds the find-similar page's back-to-top button (and its click) and the list's placeholder, in
 * the form ButterKnife generates.
 */
public class FindSimilarActivity_ViewBinding implements Unbinder {
    private FindSimilarActivity target;

    private View backTopView;

    @UiThread
    public FindSimilarActivity_ViewBinding(FindSimilarActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FindSimilarActivity_ViewBinding(final FindSimilarActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if back_top is missing, and the message names the field and
        // method for that error.
        view = Utils.findRequiredView(source, R.id.back_top, "field 'back_top' and method 'clickBackTop'");
        target.back_top = Utils.castView(view, R.id.back_top, "field 'back_top'", TextView.class);
        // The view is kept so that unbind can remove its listener after the target's field has
        // been nulled.
        backTopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBackTop(p0);
            }
        });
        target.mSpace = Utils.findRequiredViewAsType(source, R.id.space, "field 'mSpace'", Space.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FindSimilarActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a repeated call fails at the check above.
        this.target = null;

        target.back_top = null;
        target.mSpace = null;

        backTopView.setOnClickListener(null);
        backTopView = null;
    }
}
