/*
 * Builds untitled Dialogs. The text variants all fill the common layout through build, while the
 * layout and view variants put the given content into a bare window. The createDialog,
 * createConfirmDialog and createNoticeDialog overloads differ only in the arguments they pass on,
 * and only the five-argument createConfirmDialog can set a title. Callers show the dialog and wire
 * its buttons with setButtonClickListener or one of its aliases, which quietly skip an id the
 * content does not contain.
 */
package com.brimevex.mall.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.shoppingcat.awsl.R;

/**
 * Plain dialogs: a message with a Negative and a Positive button (ids R.id.Negative and
 * R.id.Positive), or a given layout or view. They are returned unshown; the button listeners
 * are set under several names, all alike.
 */
public class DialogUtils {

    public static Dialog createDialog(Context context, String content, String positive, String negative) {
        return build(context, null, content, positive, negative);
    }

    public static Dialog createDialog(Context context, String content) {
        // With null button texts, build falls back to the default ok and cancel strings.
        return build(context, null, content, null, null);
    }

    public static Dialog createDialog(Context context, int layoutId) {
        Dialog dialog = newDialog(context);
        dialog.setContentView(layoutId);
        return dialog;
    }

    public static Dialog createDialog(Context context, View view) {
        Dialog dialog = newDialog(context);
        dialog.setContentView(view);
        return dialog;
    }

    public static Dialog createConfirmDialog(Context context, String content) {
        // Same result as createDialog(context, content); the method name makes no difference.
        return build(context, null, content, null, null);
    }

    public static Dialog createConfirmDialog(Context context, String content, String positive, String negative) {
        return build(context, null, content, positive, negative);
    }

    public static Dialog createConfirmDialog(Context context, String title, String content, String positive, String negative) {
        return build(context, title, content, positive, negative);
    }

    public static Dialog createNoticeDialog(Context context, String content, String positive, String negative) {
        return build(context, null, content, positive, negative);
    }

    public static void setButtonClickListener(Dialog dialog, int id, View.OnClickListener listener) {
        View view = dialog.findViewById(id);
        // findViewById is null for an id that is not in this dialog's content, such as a custom
        // layout without R.id.Positive, so the listener is dropped instead of throwing.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setButtonListener(Dialog dialog, int id, View.OnClickListener listener) {
        setButtonClickListener(dialog, id, listener);
    }

    public static void setViewClickListener(Dialog dialog, int id, View.OnClickListener listener) {
        setButtonClickListener(dialog, id, listener);
    }

    public static void setOnClick(Dialog dialog, int id, View.OnClickListener listener) {
        setButtonClickListener(dialog, id, listener);
    }

    public static void setClickListener(Dialog dialog, int id, View.OnClickListener listener) {
        setButtonClickListener(dialog, id, listener);
    }

    public static void setButtonClick(Dialog dialog, int id, View.OnClickListener listener) {
        setButtonClickListener(dialog, id, listener);
    }

    private static Dialog newDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, since requesting a window feature after content is
        // added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Empty button texts get the plain "确定" / "取消".
     */
    private static Dialog build(Context context, String title, String content, String positive, String negative) {
        // Each call inflates a fresh utils_dialog_common; the views are looked up only after
        // setContentView, because before that findViewById finds nothing.
        Dialog dialog = newDialog(context);
        dialog.setContentView(R.layout.utils_dialog_common);
        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        // A null or empty title leaves the title view's visibility as the layout set it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(content);
        ((TextView) dialog.findViewById(R.id.Positive)).setText(
                TextUtils.isEmpty(positive) ? context.getString(R.string.utils_dialog_ok) : positive);
        ((TextView) dialog.findViewById(R.id.Negative)).setText(
                TextUtils.isEmpty(negative) ? context.getString(R.string.utils_dialog_cancel) : negative);
        return dialog;
    }
}
