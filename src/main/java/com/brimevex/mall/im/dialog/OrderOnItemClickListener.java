/*
 * Receives the order item the user tapped in IMDialogFragment's orders tab.
 */
package com.brimevex.mall.im.dialog;

import com.brimevex.mall.im.response.OrderListResponse;

public interface OrderOnItemClickListener {
    void onItemClick(OrderListResponse.Item item);
}
