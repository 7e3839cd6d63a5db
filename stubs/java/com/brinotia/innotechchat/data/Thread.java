// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.data): a chat thread as the IM server sends it (the IM server is a host).
package com.brinotia.innotechchat.data;

public class Thread {
    // The id of the last message read in the thread.
    private long offset;

    public long getOffset() {
        return offset;
    }
}
