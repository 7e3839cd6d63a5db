/*
 * Each attached input gets a global-layout listener on its root view that compares the root's
 * height with the window's visible frame. When the shown state flips, the listener reports the
 * keyboard height and how far the input's bottom reaches below the visible area. mShown holds back
 * repeats of the same state. The static hide method also resets mShown and calls the attached
 * listener at once, found through a weak-keyed map indexed by the input.
 */
package com.brimevex.mall.business.live;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows and hides the soft keyboard for an input, and tells a listener when the keyboard comes up
 * or goes down: the window's visible frame shrinking by more than a quarter of the root's height
 * counts as the keyboard being shown, and hiding it from code counts as down at once.
 */
public class SoftInputUtil {
    /** The attached inputs, so that hiding the keyboard from code tells their listener at once. */
    private static final Map<EditText, SoftInputUtil> ATTACHED = new WeakHashMap<>();
    /**
     * Last reported state. It starts false, so a first layout with the keyboard down reports
     * nothing.
     */
    private boolean mShown;
    private ISoftInputChanged mListener;

    public interface ISoftInputChanged {
        /** shown: the keyboard is up; keyboardHeight: its height; bottomOffset: how far the input's bottom is below the keyboard's top. */
        void onChanged(boolean shown, int keyboardHeight, int bottomOffset);
    }

    public void attachSoftInput(final EditText editText, final ISoftInputChanged listener) {
        if (editText == null || listener == null) {
            return;
        }
        mListener = listener;
        ATTACHED.put(editText, this);
        final View root = editText.getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            // Example: root height 2000 and visible bottom 1200 give keyboardHeight 800, more than
            // 2000 / 4 = 500, so the keyboard counts as shown. A 100 px bar below the visible
            // frame stays under the threshold.
            int keyboardHeight = root.getHeight() - visible.bottom;
            boolean shown = root.getHeight() > 0 && keyboardHeight > root.getHeight() / 4;
            if (shown == mShown) {
                return;
            }
            mShown = shown;
            int[] location = new int[2];
            editText.getLocationOnScreen(location);
            // Positive when the input reaches below the visible area: input top 1150 with height
            // 100 against visible bottom 1200 gives 50.
            int bottomOffset = location[1] + editText.getHeight() - visible.bottom;
            listener.onChanged(shown, shown ? keyboardHeight : 0, shown ? bottomOffset : 0);
        });
    }

    public static void showSoftInput(EditText editText) {
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(EditText editText) {
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        SoftInputUtil util = ATTACHED.get(editText);
        if (util != null) {
            util.mShown = false;
            // Reported immediately instead of on the next layout pass. Resetting mShown first
            // keeps that pass from reporting down a second time.
            util.mListener.onChanged(false, 0, 0);
        }
    }
}
