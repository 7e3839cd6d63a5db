/*
 * Missions answer for the user. convertUrlParam turns a popup's parameter map into a query string,
 * and that string is joined with popup_path into data.url on the client.
 */
package com.brimevex.mall.entity.response;

import android.net.Uri;

import java.util.Map;

/**
 * Missions for the user: an optional popup (its page parameters and path) and two notify tips.
 */
public class MissionsUserResponse extends BaseResponse {
    public DataBean data;

    /**
     * Joins the popup parameters into a query string, e.g. {a:1, b:"x y"} gives "a=1&b=x%20y".
     */
    public static String convertUrlParam(Map<String, Object> popup) {
        StringBuilder sb = new StringBuilder();
        // A null map gives an empty string, and so does a map whose values are all null.
        if (popup == null) {
            return "";
        }
        for (Map.Entry<String, Object> entry : popup.entrySet()) {
            // Entries with a null value are skipped entirely, so neither the key nor '=' is
            // written for them.
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes before every written entry except the first, so skipped entries
            // never leave a stray '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Uri.encode percent-encodes both key and value. Values that are not strings go
            // through String.valueOf first.
            sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    public static class DataBean {
        public Map<String, Object> popup;
        public String popup_path;
        // Built on the client from popup_path and popup.
        public String url;
        public Map<String, Object> my_notify;
        public Map<String, Object> mission_notify;
    }
}
