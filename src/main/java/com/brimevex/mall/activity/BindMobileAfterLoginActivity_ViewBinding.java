/*
 * ButterKnife binding for BindMobileAfterLoginActivity. The constructor looks up each view in the
 * source, writes it into the activity's fields, and attaches debounced click listeners that call
 * the activity's handlers. unbind reverses this exactly once: it clears the fields, then detaches
 * every listener it added. The private view_* fields keep the clicked views so unbind can still
 * reach views that have no field on the activity.
 */
package com.brimevex.mall.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brimevex.mall.app.R;

public class BindMobileAfterLoginActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, and that null is what makes a second unbind throw.
     */
    private BindMobileAfterLoginActivity target;

    private View view_get_verification_code;
    /**
     * iv_close and tv_skip have no activity field, so these references are the only way unbind can
     * detach their listeners.
     */
    private View view_iv_close;
    private View view_tv_skip;
    private View view_bt_clear_text;
    private View view_bt_clear_phone_text;
    private View view_tv_bind;

    @UiThread
    public BindMobileAfterLoginActivity_ViewBinding(BindMobileAfterLoginActivity target) {
        // With no source given, the whole window decor view is searched, so the layout must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindMobileAfterLoginActivity_ViewBinding(final BindMobileAfterLoginActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws, naming the field in its message, when the id is missing
        // or the view has another type.
        target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", EditText.class);
        target.mEtValidateCode = Utils.findRequiredViewAsType(source, R.id.et_validate_code, "field 'mEtValidateCode'", EditText.class);
        // One lookup serves both the field and the click handler. castView then checks the type,
        // and the raw view is kept for unbind.
        view = Utils.findRequiredView(source, R.id.get_verification_code, "field 'mGetVerificationCode' and method 'getValidationCodeClick'");
        target.mGetVerificationCode = Utils.castView(view, R.id.get_verification_code, "field 'mGetVerificationCode'", TextView.class);
        view_get_verification_code = view;
        // The debouncing listener lets through only the first of rapid repeated clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getValidationCodeClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_bind, "field 'mBtn' and method 'updateUserMobile'");
        target.mBtn = Utils.castView(view, R.id.tv_bind, "field 'mBtn'", TextView.class);
        view_tv_bind = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateUserMobile(p0);
            }
        });
        target.status_bar_view = Utils.findRequiredView(source, R.id.status_bar_view, "field 'status_bar_view'");
        view = Utils.findRequiredView(source, R.id.bt_clear_text, "field 'bt_clear_text' and method 'clearVCode'");
        target.bt_clear_text = Utils.castView(view, R.id.bt_clear_text, "field 'bt_clear_text'", ImageView.class);
        view_bt_clear_text = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearVCode(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_clear_phone_text, "field 'bt_clear_phone_text' and method 'clearPhone'");
        target.bt_clear_phone_text = Utils.castView(view, R.id.bt_clear_phone_text, "field 'bt_clear_phone_text'", ImageView.class);
        view_bt_clear_phone_text = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearPhone(p0);
            }
        });
        target.tv_bind_text = Utils.findRequiredViewAsType(source, R.id.tv_bind_text, "field 'tv_bind_text'", TextView.class);
        // Both the close icon and the skip text call close, so the two behave identically.
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'close'");
        view_iv_close = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_skip, "method 'close'");
        view_tv_skip = view;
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
        BindMobileAfterLoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a repeated call fails at the check above
        // instead of touching the fields again.
        this.target = null;

        target.mEtPhone = null;
        target.mEtValidateCode = null;
        target.mGetVerificationCode = null;
        target.mBtn = null;
        target.status_bar_view = null;
        target.bt_clear_text = null;
        target.bt_clear_phone_text = null;
        target.tv_bind_text = null;

        // Every listener added in the constructor is removed here, so the views no longer hold the
        // activity through the anonymous listeners.
        view_get_verification_code.setOnClickListener(null);
        view_get_verification_code = null;
        view_iv_close.setOnClickListener(null);
        view_iv_close = null;
        view_tv_skip.setOnClickListener(null);
        view_tv_skip = null;
        view_bt_clear_text.setOnClickListener(null);
        view_bt_clear_text = null;
        view_bt_clear_phone_text.setOnClickListener(null);
        view_bt_clear_phone_text = null;
        view_tv_bind.setOnClickListener(null);
        view_tv_bind = null;
    }
}
