/*
 * Binds the Space and the back-to-top TextView of the fragment from its root view. It routes taps
 * on the button through a debouncing listener to clickBackTop. unbind releases those references
 * and the listener, and it can run only once.
 */
package com.brimevex.mall.business.channel.newgoods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.shoppingcat.awsl.R;

public class NewGoodsChannleFragment_ViewBinding implements Unbinder {
    private NewGoodsChannleFragment target;

    /**
     * The clicked view is kept so that unbind can remove its listener.
     */
    private View view7f09005a;

    @UiThread
    public NewGoodsChannleFragment_ViewBinding(final NewGoodsChannleFragment target, View source) {
        this.target = target;

        View view;
        target.mSpace = Utils.findRequiredViewAsType(source, R.id.sp_new_goods_channel_content, "field 'mSpace'", Space.class);
        view = Utils.findRequiredView(source, com.brinotia.imui.R.id.back_top, "field 'back_top' and method 'clickBackTop'");
        target.back_top = Utils.castView(view, com.brinotia.imui.R.id.back_top, "field 'back_top'", TextView.class);
        view7f09005a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBackTop(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NewGoodsChannleFragment target = this.target;
        // A second call throws, because the target has already been set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSpace = null;
        target.back_top = null;

        view7f09005a.setOnClickListener(null);
        view7f09005a = null;
    }
}
