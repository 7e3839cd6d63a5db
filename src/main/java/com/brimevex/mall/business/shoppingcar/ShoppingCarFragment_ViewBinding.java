/*
 * Finds the cart fragment's views inside the source and assigns them to its fields; back-button
 * clicks go to closePage and edit checkbox changes go to editChange. unbind clears those fields
 * and both listeners once, and a second call throws. The ids come from three different R classes,
 * so each view must exist in the inflated layout under the id from its named package.
 */
package com.brimevex.mall.business.shoppingcar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.shoppingcat.awsl.R;

/**
 * Binds the cart page's view fields, the back button's click and the edit box's change, in the
 * form ButterKnife generates.
 */
public class ShoppingCarFragment_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null so a repeat call can be detected.
     */
    private ShoppingCarFragment target;

    /**
     * Kept only so unbind can detach the listeners from these two views.
     */
    private View carBackView;
    private View carEditView;

    @UiThread
    public ShoppingCarFragment_ViewBinding(final ShoppingCarFragment target, View source) {
        this.target = target;

        View view;
        // backTop and content use ids from other modules' R classes; a missing id still throws
        // from findRequiredView.
        target.backTop = Utils.findRequiredView(source, com.brinotia.imui.R.id.back_top, "field 'backTop'");
        view = Utils.findRequiredView(source, R.id.car_back, "field 'carBack' and method 'closePage'");
        target.carBack = Utils.castView(view, R.id.car_back, "field 'carBack'", AppCompatImageButton.class);
        carBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closePage();
            }
        });
        target.carTitle = Utils.findRequiredViewAsType(source, R.id.car_title, "field 'carTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.car_edit, "field 'carEdit' and method 'editChange'");
        target.carEdit = Utils.castView(view, R.id.car_edit, "field 'carEdit'", CheckBox.class);
        carEditView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Fires on every change of the checked state, including one set in code, not only on
            // user taps.
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // castParam casts the CompoundButton to CheckBox and throws, naming both methods,
                // if the view is of another type.
                target.editChange(Utils.castParam(p0, "onCheckedChanged", 0, "editChange", 0, CheckBox.class), p1);
            }
        });
        target.content = Utils.findRequiredViewAsType(source, com.brinotia.im.R.id.content, "field 'content'", Space.class);
        // bottomSpace is bound to the bottom_layout id, and that view must be a Space.
        target.bottomSpace = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomSpace'", Space.class);
        target.txtTopHint = Utils.findRequiredViewAsType(source, R.id.txtTopHint, "field 'txtTopHint'", TextView.class);
        target.discountLayout = Utils.findRequiredViewAsType(source, R.id.discountLayout, "field 'discountLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShoppingCarFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backTop = null;
        target.carBack = null;
        target.carTitle = null;
        target.carEdit = null;
        target.content = null;
        target.bottomSpace = null;
        target.txtTopHint = null;
        target.discountLayout = null;

        // Detaching stops these views from calling into the fragment after unbind.
        carBackView.setOnClickListener(null);
        carBackView = null;
        ((CompoundButton) carEditView).setOnCheckedChangeListener(null);
        carEditView = null;
    }
}
