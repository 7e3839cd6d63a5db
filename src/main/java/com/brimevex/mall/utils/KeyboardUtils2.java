/*
 * Asks the given activity's InputMethodManager, through one shared instance, to show or hide the
 * soft keyboard for an EditText. A null box or a missing service makes either call do nothing.
 */
package com.brimevex.mall.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for a text box.
 */
public class KeyboardUtils2 {
    private static final KeyboardUtils2 INSTANCE = new KeyboardUtils2();

    public static KeyboardUtils2 getInstance() {
        return INSTANCE;
    }

    public void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            // SHOW_IMPLICIT is only a request, which the system may ignore, for example while the
            // box is not focused.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            // Hiding goes by the box's window token, so it has no effect on a box that is not
            // attached to a window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
