// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.data): the server's answer when a thread's read offset moved.
package com.brinotia.innotechchat.data;

public class UpdateThreadOffsetResponse {
    private int err;
    private String msg;

    public int getErr() {
        return err;
    }
}
