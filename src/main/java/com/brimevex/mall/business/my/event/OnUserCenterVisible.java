package com.brimevex.mall.business.my.event;

/**
 * The mine tab came into view again.
 */
public class OnUserCenterVisible {
}
