/*
 * Shared string constants: two URL prefixes, an account id and a display name, each implicitly
 * public static final.
 */
package com.brimevex.mall.im.utils;

/**
 * im常量
 */
public interface IMConstant {
    String GUAN_FANG_ORDER_ITEM_URL = "https://third.mall.example/open/YOUR_OPEN_KEY";
    String GUAN_FANG_GOODS_ITEM_URL = "https://oms.mall.example/glist/preview";

    String GUAN_FANG_ID = "kefuchannelimid_891293";

    String GUAN_FANG_NAME = "示例商城官方客服";
}
