/*
 * Listener contract of WebSocketManager for open, message text, close and failure of the current
 * socket, plus a delayed retry signal; events of replaced or closed sockets never reach it.
 */
package com.brimevex.mall.model.net;

/**
 * What a WebSocketManager reports to its user. Every call but onRetryConnectSocket comes on
 * OkHttp's socket thread; onRetryConnectSocket comes on the main thread once a retry is due.
 */
public interface WebSocketCallBack {
    void onConnectError(Throwable e);

    void onClose();

    void onMessage(String message);

    void onOpen();

    /** A retry asked for by retryConnect() is due: the user fetches an address and connects again. */
    void onRetryConnectSocket();
}
