/*
 * Plain body fields serialized as they stand, with no check on the status value.
 */
package com.brimevex.mall.business.goods.entity.remind;

/**
 * Body of the remind request: status 1 sets, 0 cancels the reminder of {@code key} at {@code ts}.
 */
public class RemindArgsEntity {
    public String key;
    public int status;
    public int ts;
}
