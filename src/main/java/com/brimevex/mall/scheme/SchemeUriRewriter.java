package com.brimevex.mall.scheme;

import android.net.Uri;
import android.text.TextUtils;

/**
 * app 自己的 scheme 链接 (外部拉起用 solrato 开头的 scheme, 站内拼接用 brimevex://) 统一改写为
 * brimevex://页面名?参数 的形式; 其他链接原样返回
 */
public class SchemeUriRewriter {

    public static final String SCHEME = "brimevex";

    public static Uri rewrite(Uri uri) {
        if (uri == null || !isAppScheme(uri.getScheme())) {
            return uri;
        }

        Uri.Builder builder = uri.buildUpon().scheme(SCHEME);

        // solrato:///goods?id=1 这类页面名写在 path 里的链接
        String path = uri.getPath();
        if (TextUtils.isEmpty(uri.getHost()) && !TextUtils.isEmpty(path)) {
            // The page name moves from the path to the host, and the query is kept.
            builder.authority(path.startsWith("/") ? path.substring(1) : path).path(null);
        }

        return builder.build();
    }

    public static boolean isAppScheme(String scheme) {
        // The solrato prefix test is case-sensitive, while the brimevex test is not.
        return scheme != null && (scheme.startsWith("solrato") || SCHEME.equalsIgnoreCase(scheme));
    }
}
