package com.brimevex.mall.entity.response;

/**
 * The envelope every endpoint answers with; code 0 is success. The same as the base library's.
 */
public class BaseResponse extends com.solrato.base.response.BaseResponse {
}
