// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.data): the read offsets of the threads asked for; err 0 is success.
package com.brinotia.innotechchat.data;

public class GetThreadOffsetResponse {
    private int err;
    private String msg;
    private long[] offsets;

    public GetThreadOffsetResponse() {
    }

    public GetThreadOffsetResponse(int err, String msg, long[] offsets) {
        this.err = err;
        this.msg = msg;
        this.offsets = offsets;
    }

    public int getErr() {
        return err;
    }

    public long[] getOffsets() {
        return offsets;
    }
}
