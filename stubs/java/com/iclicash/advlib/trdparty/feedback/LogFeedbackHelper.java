// Stand-in for the iclicash (CPC) ad SDK's log feedback (com.iclicash.advlib.trdparty.feedback): a host SDK; with no ad SDK here it has nothing to log.
package com.iclicash.advlib.trdparty.feedback;

public class LogFeedbackHelper {

    // Told each line the ad SDK logs.
    public interface LogFeedbackListener {
        void onLog(String message);
    }

    private static volatile LogFeedbackListener sListener;

    public static void setLogFeedbackListener(LogFeedbackListener listener) {
        sListener = listener;
    }
}
