/*
 * Page-count strategy whose result is the count field boxed; SPPSceneFixBackStrategyDTO treats a
 * positive count as the route threshold to test.
 */
package com.brimevex.mall.smart.params;

public class SPPPageLinkStrategyDTO extends ASPPStrategyDTO<Integer>{
    @Override
    public String type() {
        return "view_count";
    }

    @Override
    public int respondType() {
        return 1;
    }

    @Override
    public Integer result() {
        return getCount();
    }
}
