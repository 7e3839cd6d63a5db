/*
 * Holds a popup's link, icon URL and name as strings.
 */
package com.brimevex.mall.business.live.model;

import java.io.Serializable;

public class LivePopEntity implements Serializable {
  public String link;
  public String iconUrl;
  public String name;
}
