/*
 * Base for the app's bottom and centered dialogs: a subclass names its layout and may override the
 * gravity, height and animation. onCreateView drops the dialog's title before inflating. onStart
 * runs after the dialog window exists and applies the window settings each time the fragment
 * starts.
 */
package com.brimevex.mall.im.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog fragment that shows getLayoutId() in a window without title, placed by getGravity(),
 * full width, getHeight() high, animated with getAnimResource() when it is set.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title feature must be requested before the dialog's content is set, which is why
            // it happens here rather than in onStart.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog, or a dialog without a window, there is nothing to size.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        // No frame or inset, so the layout alone decides the look.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.gravity = getGravity();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = getHeight();
        // 0 means no animation resource, so the window keeps its default animations.
        if (getAnimResource() != 0) {
            attrs.windowAnimations = getAnimResource();
        }
        window.setAttributes(attrs);
    }

    protected int getAnimResource() {
        return 0;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
