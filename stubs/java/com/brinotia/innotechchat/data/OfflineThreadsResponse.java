// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.data): one page of the user's threads; err 0 is success.
package com.brinotia.innotechchat.data;

import java.util.List;

public class OfflineThreadsResponse {
    private int err;
    private String msg;
    private Result result;

    public static class Result {
        private List<Thread> threads;

        public List<Thread> getThreads() {
            return threads;
        }
    }

    public OfflineThreadsResponse() {
    }

    OfflineThreadsResponse(int err, String msg) {
        this.err = err;
        this.msg = msg;
    }

    public static OfflineThreadsResponse failure(int err, String msg) {
        return new OfflineThreadsResponse(err, msg);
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
