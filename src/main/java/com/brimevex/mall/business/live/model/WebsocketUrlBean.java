/*
 * Holds one websocket address as a string.
 */
package com.brimevex.mall.business.live.model;

import java.io.Serializable;

public class WebsocketUrlBean implements Serializable {

  public String address;
}
