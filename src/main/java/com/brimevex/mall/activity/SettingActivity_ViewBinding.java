/*
 * Connects SettingActivity's view fields to the views of its layout, and lets go of them again.
 * The one-argument constructor searches the window's whole decor view, while the two-argument one
 * searches any root it is given. Both fill all seven fields at once, so the activity's layout must
 * already be set when either runs. unbind clears the same fields and may run only once.
 */
package com.brimevex.mall.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimevex.mall.app.R;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        // Each required lookup throws when the id is missing, or when the view is of another type.
        // The quoted text names the field in that error, so a layout lacking one of these ids
        // fails here rather than at first use.
        target.itemsLayout = Utils.findRequiredViewAsType(source, R.id.itemsLayout, "field 'itemsLayout'", ViewGroup.class);
        target.button = Utils.findRequiredView(source, R.id.logout, "field 'button'");
        target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
        target.mTvNotice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'mTvNotice'", TextView.class);
        target.mLayoutCache = Utils.findRequiredView(source, R.id.layout_cache, "field 'mLayoutCache'");
        target.mLayoutDebug = Utils.findRequiredView(source, R.id.layout_debug, "field 'mLayoutDebug'");
        target.mTvCachelength = Utils.findRequiredViewAsType(source, R.id.tv_cachelength, "field 'mTvCachelength'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target before clearing the fields makes a second unbind hit the exception
        // above.
        this.target = null;

        target.itemsLayout = null;
        target.button = null;
        target.mTvVersion = null;
        target.mTvNotice = null;
        target.mLayoutCache = null;
        target.mLayoutDebug = null;
        target.mTvCachelength = null;
    }
}
