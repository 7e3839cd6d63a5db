// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.data): a chat thread as the IM server sends it (the IM server is a host).
package com.brinotia.innotechchat.data;

import android.text.TextUtils;

public class Thread {
    private Peer peer;
    // The last message of the thread.
    private Msg snap_msg;
    // The id of the last message read in the thread.
    private long offset;

    public Thread() {
    }

    /** The thread a message belongs to, seen by the user myUid: the peer is the other side. */
    public Thread(Msg msg, String myUid) {
        snap_msg = msg;
        peer = new Peer(TextUtils.equals(myUid, msg.getFrom_uid()) ? msg.getTo_csid() : msg.getFrom_csid());
        offset = TextUtils.equals(myUid, msg.getFrom_uid()) ? msg.getMsg_id() : 0;
    }

    public Peer getPeer() {
        return peer;
    }

    public void setPeer(Peer peer) {
        this.peer = peer;
    }

    public Msg getSnap_msg() {
        return snap_msg;
    }

    public void setSnap_msg(Msg snap_msg) {
        this.snap_msg = snap_msg;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /** Messages after the read offset. */
    public int getUnreadCount() {
        return snap_msg == null ? 0 : (int) Math.max(0, Msg.getUsefulMsgId(snap_msg) - offset);
    }
}
