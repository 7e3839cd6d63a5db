// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.data): the IM server's answer with a page of messages; err 0 is success.
package com.brinotia.innotechchat.data;

public class ThreadMsgsResponse {
    private int err;
    private String msg;
    private ThreadMsgs result;

    public ThreadMsgsResponse(int err, String msg, ThreadMsgs result) {
        this.err = err;
        this.msg = msg;
        this.result = result;
    }

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    public ThreadMsgs getResult() {
        return result;
    }
}
