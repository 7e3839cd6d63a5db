package com.brimevex.mall.business.mine.fav;

/**
 * The mine tab's data side of its recommended-goods waterfall, handed to the icard wrapper
 * beside the tab's row adapter.
 */
public class MyFavDataAdapter {
}
