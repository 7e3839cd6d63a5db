/*
 * Carries a list of CouponEntity values in the public field list.
 */
package com.brimevex.mall.business.live.model;

import com.brimevex.mall.entity.CouponEntity;

import java.io.Serializable;
import java.util.List;

public class LiveCouponListBean implements Serializable {
  
  public List<CouponEntity> list;
}
