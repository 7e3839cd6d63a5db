/*
 * Title-bar layout modes, each saying whether the number of menu entries is capped and what the
 * cap is. Every mode is capped: two for NORMAL and IMMERSION, eight for XCX and zero for NO_TITLE.
 */
package com.brimevex.mall.view.title;

public enum LayoutMode {
    /**
     * 普通模式
     */
    NORMAL(true, 2),
    /**
     * 沉浸式模式
     */
    IMMERSION(true, 2),
    /**
     * 小程序模式
     */
    XCX(true, 8),
    /**
     * 无title模式
     */
    NO_TITLE(true, 0)

    ;

    private boolean limitMenuCount;
    private int maxMenuCount;

    LayoutMode(boolean limitCount, int maxCount) {
        this.limitMenuCount = limitCount;
        this.maxMenuCount = maxCount;
    }

    public boolean isLimitMenuCount() {
        return limitMenuCount;
    }

    public int getMaxMenuCount() {
        return maxMenuCount;
    }
}
