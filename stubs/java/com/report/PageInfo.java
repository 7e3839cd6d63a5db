// Stand-in for the maker's event-tracking library (com.report): the name, id and key param of a page.
package com.report;

public class PageInfo {
    public String pageName;
    public String pageId;
    public String keyParam;

    public PageInfo() {
    }

    public PageInfo(String pageName, String pageId, String keyParam) {
        this.pageName = pageName;
        this.pageId = pageId;
        this.keyParam = keyParam;
    }
}
