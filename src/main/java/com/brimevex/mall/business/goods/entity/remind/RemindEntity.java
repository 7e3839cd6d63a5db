/*
 * Plain data holder; type uses 0 to set a reminder, while RemindArgsEntity uses status 1 to set
 * one.
 */
package com.brimevex.mall.business.goods.entity.remind;

/**
 * A seckill reminder: start time {@code ts} in seconds, the material {@code key}, the goods
 * {@code link} and {@code title}; {@code type} 0 sets the reminder, 1 cancels it.
 */
public class RemindEntity {
    public int ts;
    public String key;
    public String link;
    public String title;
    public int type;
}
