// Stand-in for ImmersionBar (com.gyf.barlibrary, its obfuscated class e, members as called): sets up the status bar of a window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * a(activity) / a(dialogFragment) start a setup; a(fits), b(color), c(darkFont), d(fullScreen)
 * collect it; b() applies it to the window; c() lets the window go.
 */
public class e {
    private Activity mActivity;
    private DialogFragment mDialogFragment;
    private Boolean mFitsSystemWindows;
    private Integer mStatusBarColor;
    private boolean mDarkFont;
    private boolean mFullScreen;
    private float mDarkAlpha;
    private boolean mKeyboardEnable;

    e(Activity activity, DialogFragment dialogFragment) {
        mActivity = activity;
        mDialogFragment = dialogFragment;
    }

    public static e a(Activity activity) {
        return new e(activity, null);
    }

    public static e a(DialogFragment dialogFragment) {
        return new e(null, dialogFragment);
    }

    // fitsSystemWindows of the content view: the content then starts below the status bar.
    public e a(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    public e b(int statusBarColor) {
        mStatusBarColor = statusBarColor;
        return this;
    }

    // Dark status bar icons and text, for light status bar colours.
    public e c(boolean darkFont) {
        mDarkFont = darkFont;
        return this;
    }

    // Dark status bar icons and text; where the system cannot draw them dark, the status bar is
    // darkened by alpha instead.
    public e a(boolean darkFont, float alpha) {
        mDarkFont = darkFont;
        mDarkAlpha = alpha;
        return this;
    }

    // keyboardEnable: the content is resized above the soft keyboard.
    public e b(boolean keyboardEnable) {
        mKeyboardEnable = keyboardEnable;
        return this;
    }

    // Hides the status bar.
    public e d(boolean fullScreen) {
        mFullScreen = fullScreen;
        return this;
    }

    public void b() {
        Window window = window();
        if (window == null) {
            return;
        }
        if (mFullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (mStatusBarColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = mStatusBarColor;
            if (mDarkFont && mDarkAlpha > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                color = android.support.v4.graphics.ColorUtils.blendARGB(color, 0xFF000000, mDarkAlpha);
            }
            window.setStatusBarColor(color);
        }
        if (mKeyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        View decor = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = decor.getSystemUiVisibility();
            flags = mDarkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
        if (mFitsSystemWindows != null) {
            ViewGroup content = decor.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(mFitsSystemWindows);
            }
        }
    }

    public void c() {
        mActivity = null;
        mDialogFragment = null;
    }

    private Window window() {
        if (mActivity != null) {
            return mActivity.getWindow();
        }
        if (mDialogFragment != null) {
            Dialog dialog = mDialogFragment.getDialog();
            return dialog == null ? null : dialog.getWindow();
        }
        return null;
    }
}
