/*
 * Fills the dialog's five annotated view fields by looking up each id in the inflated root view,
 * and clears them on unbind. findRequiredViewAsType fails when a view is missing or has the wrong
 * type, so the layout must contain all five ids.
 */
package com.brimevex.mall.view.title;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimevex.mall.app.R;

public class DefaultMenuDialog_ViewBinding implements Unbinder {
    private DefaultMenuDialog target;

    @UiThread
    public DefaultMenuDialog_ViewBinding(DefaultMenuDialog target, View source) {
        this.target = target;

        target.txtMenuTitle = Utils.findRequiredViewAsType(source, R.id.txtMenuTitle, "field 'txtMenuTitle'", TextView.class);
        target.imgClose = Utils.findRequiredViewAsType(source, R.id.imgClose, "field 'imgClose'", ImageView.class);
        target.menuContainer = Utils.findRequiredViewAsType(source, R.id.menuContainer, "field 'menuContainer'", LinearLayout.class);
        target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", LinearLayout.class);
        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DefaultMenuDialog target = this.target;
        // Because target is cleared on the first call, a second unbind is detected here and throws
        // instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtMenuTitle = null;
        target.imgClose = null;
        target.menuContainer = null;
        target.titleLayout = null;
        target.rootLayout = null;
    }
}
