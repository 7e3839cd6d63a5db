/*
 * Immutable pair of the link to load and whether it was replaced by a local file url, as URLMapper
 * and H5SnapShotHelper return it.
 */
package com.brimevex.mall.webview.bean;

/**
 * The link a WebView really loads for a URL, and whether it was replaced by a local copy.
 */
public class UrlResourceBean {
    private String link;
    private boolean replaced;

    public UrlResourceBean(String link, boolean replaced) {
        this.link = link;
        this.replaced = replaced;
    }

    public String getLink() {
        return link;
    }

    public boolean isReplaced() {
        return replaced;
    }
}
