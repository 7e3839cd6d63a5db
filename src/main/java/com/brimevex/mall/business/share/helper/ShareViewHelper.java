/*
 * Shows a dialog with a share's title, description and link, and copies the link to the system
 * clipboard on request. Both the copy button and the copyNow flag go through copyLink, which also
 * shows a toast. The copy button then dismisses the dialog; cancel only dismisses it.
 */
package com.brimevex.mall.business.share.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.brimevex.mall.entity.ShareEntity;
import com.brimevex.mall.utils.DialogUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.report.ReportPage;
import com.shoppingcat.awsl.R;

/**
 * The link dialog: the title, text and link of a share, with a button that copies the link for
 * the user to paste anywhere.
 */
public class ShareViewHelper {

    /** copyNow: the link is copied as soon as the dialog shows. */
    public static Dialog showLinkDialog(Activity activity, ReportPage page, ShareEntity entity, boolean copyNow) {
        // Returns null and shows nothing when there is no activity or entity, or when the activity
        // is finishing.
        if (activity == null || entity == null || activity.isFinishing()) {
            return null;
        }
        Dialog dialog = DialogUtils.createDialog(activity, R.layout.dialog_share_link);
        ((TextView) dialog.findViewById(R.id.share_title_tv)).setText(entity.getTitle());
        ((TextView) dialog.findViewById(R.id.share_desc_tv)).setText(entity.getDesc());
        ((TextView) dialog.findViewById(R.id.share_link_tv)).setText(entity.getLink());
        // Copy happens before dismiss, so the toast appears as the dialog closes.
        DialogUtils.setClickListener(dialog, R.id.share_copy_tv, view -> {
            copyLink(activity, entity.getLink());
            dialog.dismiss();
        });
        DialogUtils.setClickListener(dialog, R.id.share_cancel_tv, view -> dialog.dismiss());
        // With copyNow, the link is copied and the toast shown before the dialog appears.
        if (copyNow) {
            copyLink(activity, entity.getLink());
        }
        dialog.show();
        return dialog;
    }

    private static void copyLink(Context context, String link) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The toast is shown only when the clipboard service exists.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
            ToastUtils.show("链接已复制");
        }
    }
}
