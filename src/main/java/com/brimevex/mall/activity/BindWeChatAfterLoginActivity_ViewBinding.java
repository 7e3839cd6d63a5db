/*
 * ButterKnife binding for BindWeChatAfterLoginActivity. It fills the activity's status bar, title
 * and reason fields, and wires wechet_layout to BindWeChat. It also wires both iv_wechat_close and
 * skip_bind to close. unbind may run only once: it nulls the target, the fields and every click
 * listener it set.
 */
package com.brimevex.mall.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brimevex.mall.app.R;

public class BindWeChatAfterLoginActivity_ViewBinding implements Unbinder {
    private BindWeChatAfterLoginActivity target;

    /**
     * The two close views have no activity field, so these references let unbind detach their
     * listeners.
     */
    private View view_iv_wechat_close;
    private View view_skip_bind;
    private View view_wechet_layout;

    @UiThread
    public BindWeChatAfterLoginActivity_ViewBinding(BindWeChatAfterLoginActivity target) {
        // Searches the window decor view, which requires setContentView to have run already.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindWeChatAfterLoginActivity_ViewBinding(final BindWeChatAfterLoginActivity target, View source) {
        this.target = target;

        View view;
        target.status_bar_view = Utils.findRequiredView(source, R.id.status_bar_view, "field 'status_bar_view'");
        // This lookup both fills the wechet_layout field as a TextView and attaches the BindWeChat
        // click handler.
        view = Utils.findRequiredView(source, R.id.wechet_layout, "field 'wechet_layout' and method 'BindWeChat'");
        target.wechet_layout = Utils.castView(view, R.id.wechet_layout, "field 'wechet_layout'", TextView.class);
        view_wechet_layout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.BindWeChat(p0);
            }
        });
        // Each required lookup throws when the id is absent or the view is not a TextView, naming
        // the field in its message.
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_title_dsc = Utils.findRequiredViewAsType(source, R.id.tv_title_dsc, "field 'tv_title_dsc'", TextView.class);
        target.tv_reason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tv_reason'", TextView.class);
        target.tv_reason_dsc = Utils.findRequiredViewAsType(source, R.id.tv_reason_dsc, "field 'tv_reason_dsc'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_wechat_close, "method 'close'");
        view_iv_wechat_close = view;
        // Clicks are debounced, so a quick double tap on close calls close only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.skip_bind, "method 'close'");
        view_skip_bind = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BindWeChatAfterLoginActivity target = this.target;
        // A second unbind call fails here with IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.status_bar_view = null;
        target.wechet_layout = null;
        target.tv_title = null;
        target.tv_title_dsc = null;
        target.tv_reason = null;
        target.tv_reason_dsc = null;

        view_iv_wechat_close.setOnClickListener(null);
        view_iv_wechat_close = null;
        view_skip_bind.setOnClickListener(null);
        view_skip_bind = null;
        // The listener is removed before the reference is dropped, so the view no longer calls
        // into the activity.
        view_wechet_layout.setOnClickListener(null);
        view_wechet_layout = null;
    }
}
