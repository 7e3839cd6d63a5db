package com.brimevex.mall.business.findsimilar;

/**
 * The request actions of the find-similar page.
 */
public class FgtConstants {
    /** The goods like one. */
    public static final String ACTION_SIMILAR = "similar";
}
