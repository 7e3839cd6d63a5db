/*
 * Constant back-action strategy whose result is always true; scene items build a fresh one for any
 * "view_back" action.
 */
package com.brimevex.mall.smart.params;

public class SPPBackStrategyDTO extends ASPPStrategyDTO<Boolean> {
    @Override
    public String type() {
        return "view_back";
    }

    @Override
    public int respondType() {
        return 1;
    }

    @Override
    public Boolean result() {
        return true;
    }
}
