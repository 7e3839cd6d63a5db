/*
 * Holds the video, websocket and replay URLs of a live stream as strings.
 */
package com.brimevex.mall.business.live.model;

import java.io.Serializable;

public class LiveAddressEntity implements Serializable {

    public String videoUrl;
    public String wsUrl;
    public String replay_url;
}
