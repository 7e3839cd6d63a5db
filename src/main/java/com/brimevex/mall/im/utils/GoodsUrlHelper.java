/*
 * Rewrites goods-page links to the app's own scheme.
 */
package com.brimevex.mall.im.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Links in chat messages: a goods page link of the site (…/goods?id=1 or …/goods/1) becomes the
 * app's goods page; any other link stays as it is.
 */
public class GoodsUrlHelper {

    public static String handleGoodsUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        // Guarded, as asking a non-hierarchical link for its query throws.
        String id = uri.isHierarchical() ? uri.getQueryParameter("id") : null;
        // /goods/12 takes id 12 from its last segment, overriding any query id; /goods?id=1 falls
        // through with id 1; /goods/12/, or /goods with no id, stays as it is.
        if (path.matches(".*/goods/[^/]+")) {
            id = uri.getLastPathSegment();
        } else if (!path.endsWith("/goods")) {
            return url;
        }
        return TextUtils.isEmpty(id) ? url : "brimevex://goods?id=" + id;
    }
}
