/*
 * Carries a tip card and its adapter position to the code that removes it.
 */
package com.brinotia.imui.bean;

import com.brinotia.innotechchat.data.Msg;

/**
 * A tip card (goods or order to send) is done with: the chat removes the message at the position.
 */
public class HideTipCell {
    public Msg msg;
    /**
     * The position is captured when the event is made, so a list that changes before handling can
     * make it stale.
     */
    public int position;

    public HideTipCell(Msg msg, int position) {
        this.msg = msg;
        this.position = position;
    }
}
