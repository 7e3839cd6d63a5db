/*
 * index is the waterfall position, and the result names the page for reports.
 */
package com.brimevex.mall.icard;

/**
 * The report page name of the icard shown at a waterfall position.
 */
public interface PageNameProvider {
    String getPageName(int index);
}
