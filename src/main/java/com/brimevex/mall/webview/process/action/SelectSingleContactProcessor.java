/*
 * Opens the system picker over phone rows through ActionPages.startForResult and answers from the
 * result block, which gets the web view back as view. The picked row's URI is then queried for
 * name and number. Each path inside the block answers once, and a picker that could not be started
 * is answered right here.
 */
package com.brimevex.mall.webview.process.action;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 选中单个联系人: the user picks one phone number in the contacts app; answers {"result": 1, "name",
 * "phone"} or {"result": 0} when none was picked.
 */
public class SelectSingleContactProcessor implements ActionProcess {

    /**
     * Request code that ties the picker's result to this block.
     */
    private static final int REQUEST_CONTACT = 0x6b08;

    @Override
    public String action() {
        return "selectSingleContact";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, final String callback) {
        Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        boolean started = ActionPages.startForResult(webView, pick, REQUEST_CONTACT, (view, result, resultCode) -> {
            // A back press (not RESULT_OK), a null intent or an intent without a data URI all
            // answer cancelled.
            if (resultCode != Activity.RESULT_OK || result == null || result.getData() == null) {
                view.doCallback(callback, ActionPages.fail("cancelled"));
                return;
            }
            // The data URI points at the picked phone row, so no selection is passed. Column 0 is
            // the name and 1 the number.
            Cursor cursor = view.getContext().getContentResolver().query(result.getData(),
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            // Starts as the failure, so a null cursor or a cursor with no row answers no contact.
            Map<String, Object> answer = ActionPages.fail("no contact");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    answer = ActionArgs.result(1);
                    answer.put("name", cursor.getString(0));
                    answer.put("phone", cursor.getString(1));
                }
                cursor.close();
            }
            view.doCallback(callback, answer);
        });
        // When startForResult reports it could not start, the page is answered here instead.
        if (!started) {
            webView.doCallback(callback, ActionPages.fail("no page to start from"));
        }
    }
}
