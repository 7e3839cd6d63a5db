/*
 * A single instance that builds and shows the rate-the-app dialog with one shared click handler.
 */
package com.brimevex.mall.helper;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brimevex.mall.app.R;

/**
 * The prompt to rate the app: a message with yes and no buttons (ids yes and no). A tap closes the
 * prompt and is handed to the caller's listener.
 */
public class PromptDialogHelper {

    private static final PromptDialogHelper INSTANCE = new PromptDialogHelper();

    public static PromptDialogHelper getInstance() {
        return INSTANCE;
    }

    /** message null: the default prompt text. */
    public void show(Activity activity, String message, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.MTDialog);
        dialog.setContentView(R.layout.dialog_prompt);
        // An empty or null message keeps the layout's own text.
        if (!TextUtils.isEmpty(message)) {
            ((TextView) dialog.findViewById(R.id.tv_prompt)).setText(message);
        }
        // One handler serves both buttons. It closes the dialog, then calls the caller's listener,
        // which tells yes from no by v.getId(). The listener must not be null.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        };
        dialog.findViewById(R.id.yes).setOnClickListener(onClick);
        dialog.findViewById(R.id.no).setOnClickListener(onClick);
        dialog.show();
    }
}
