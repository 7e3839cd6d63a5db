/*
 * Holds one message from the live stream, with its payload kept in the string field data.
 */
package com.brimevex.mall.business.live.model;

import java.io.Serializable;

public class LiveMessageStreamBean implements Serializable {

  public String live_id;
  public String type;
  public String data_type;
  public String data;
}
