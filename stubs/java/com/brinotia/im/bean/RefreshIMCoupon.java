// Stand-in for the Brinotia IM SDK (com.brinotia.im.bean): the shop's coupons changed; the chat reloads its bubble row.
package com.brinotia.im.bean;

public class RefreshIMCoupon {
}
