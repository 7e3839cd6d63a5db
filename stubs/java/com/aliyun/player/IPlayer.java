// Stand-in for the Aliyun player SDK (com.aliyun.player), a video decoder and renderer that cannot
// run here: the player interface with the states and listeners the app uses.
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;

public interface IPlayer {
    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    /**
     * Only prepare and start are declared; the SDK's interface also has stop, pause and listener
     * setters.
     */
    void prepare();

    void start();

    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnCompletionListener {
        void onCompletion();
    }
}
