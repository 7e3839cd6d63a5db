package com.brimevex.mall.event.live;

/**
 * Asks the open live room to hand its video to the floating window.
 */
public class FloatLiveWindowEvent {
}
