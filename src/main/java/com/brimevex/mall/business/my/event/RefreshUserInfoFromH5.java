package com.brimevex.mall.business.my.event;

/**
 * A web page changed the user's profile: the mine tab's account row loads it again.
 */
public class RefreshUserInfoFromH5 {
}
