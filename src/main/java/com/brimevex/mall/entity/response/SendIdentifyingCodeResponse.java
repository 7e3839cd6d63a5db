package com.brimevex.mall.entity.response;

/**
 * Answer of sending an sms code: 0 sent; 400005 the number belongs to another account.
 */
public class SendIdentifyingCodeResponse extends BaseResponse {
}
