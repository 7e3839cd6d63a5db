/*
 * Reports the thread's read position to the IM manager only when it moves forward, holding the
 * highest id reported so far in memory.
 */
package com.brinotia.imui.helper;

import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.innotechchat.data.Msg;

/**
 * Keeps the read offset of the chat's thread: what the user has seen of it is read, once for each
 * newer message.
 */
public class UpdateMsgHelper {
    private final String csId;
    private long readOffset;

    public UpdateMsgHelper(String csId) {
        this.csId = csId;
    }

    /** The user saw the thread up to the message. */
    public void read(Msg latest) {
        long id = Msg.getUsefulMsgId(latest);
        // A message whose useful id is not above the last reported one, such as an older or
        // repeated one, is ignored. readOffset starts at 0, so an id of 0 or below is never
        // reported.
        if (csId == null || id <= readOffset) {
            return;
        }
        readOffset = id;
        BrinotiaIMManager.getInstance().updateThreadOffset(csId, id);
    }
}
