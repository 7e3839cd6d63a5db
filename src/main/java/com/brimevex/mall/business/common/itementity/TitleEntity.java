/*
 * Plain holder of a title row's text; TitleDelegate shows null as empty.
 */
package com.brimevex.mall.business.common.itementity;

/**
 * A title row of a list.
 */
public class TitleEntity {
    public String title;
}
