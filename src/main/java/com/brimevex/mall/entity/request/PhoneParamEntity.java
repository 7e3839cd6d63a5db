/*
 * Request body for verifying or changing a mobile number.
 */
package com.brimevex.mall.entity.request;

/**
 * Body of the mobile verify / update requests.
 */
public class PhoneParamEntity {
    public String code;
    public int intent;
    public String mobile;
}
