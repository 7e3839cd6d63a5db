// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.data): the answer to a sent message; err 0 is success.
package com.brinotia.innotechchat.data;

public class SendResponse {
    private int err;
    private String msg;
    private Result result;

    public static class Result {
        private Msg msg;

        public Msg getMsg() {
            return msg;
        }
    }

    public SendResponse(int err, String errMsg, Msg sent) {
        this.err = err;
        this.msg = errMsg;
        result = new Result();
        result.msg = sent;
    }

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    public Result getResult() {
        return result;
    }
}
