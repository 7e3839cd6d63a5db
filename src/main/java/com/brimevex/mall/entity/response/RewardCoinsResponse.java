package com.brimevex.mall.entity.response;

/**
 * Answer of binding a phone or WeChat, which may reward coins.
 */
public class RewardCoinsResponse extends BaseResponse {
}
