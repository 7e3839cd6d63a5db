/*
 * Runs the contacts query only inside the block that ActionPages.withPermissions receives with
 * READ_CONTACTS and the request code. The page is answered from inside that block. Each cursor row
 * becomes one name/phone map in the answer list.
 */
package com.brimevex.mall.webview.process.action;

import android.Manifest;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.util.ArrayMap;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择全部联系人: reads every phone number of the visible contacts, asking for the contacts
 * permission; answers {"result": [{name, phone}]}.
 */
public class SelectAllContactsProcessor implements ActionProcess {

    /**
     * Request code handed to withPermissions; it differs from the code of the single-contact
     * picker.
     */
    private static final int REQUEST_CONTACTS = 0x6b09;

    @Override
    public String action() {
        return "selectAllContacts";
    }

    @Override
    public void process(final MTWebView webView, Map<String, Object> data, final String callback) {
        ActionPages.withPermissions(webView, REQUEST_CONTACTS, callback, () -> {
            List<Map<String, String>> contacts = new ArrayList<>();
            // The projection order fixes the indexes read below: 0 is the display name, 1 the
            // number. Only rows in visible groups are kept, sorted by name, and a contact with two
            // numbers gives two entries.
            Cursor cursor = webView.getContext().getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},
                    Phone.IN_VISIBLE_GROUP + " = ?", new String[]{"1"}, Phone.DISPLAY_NAME + " ASC");
            // A null cursor still answers, with an empty list.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Map<String, String> contact = new ArrayMap<>();
                    contact.put("name", cursor.getString(0));
                    contact.put("phone", cursor.getString(1));
                    contacts.add(contact);
                }
                cursor.close();
            }
            webView.doCallback(callback, ActionArgs.result(contacts));
        }, Manifest.permission.READ_CONTACTS);
    }
}
