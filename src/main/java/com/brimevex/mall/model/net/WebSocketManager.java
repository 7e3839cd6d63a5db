/*
 * Keeps at most one current OkHttp websocket and one callback, and connect() swaps in a new
 * socket. Every listener event is checked against the current socket and a set callback before it
 * reaches the WebSocketCallBack. status moves from Connecting to Open on onOpen, and back to
 * Closed on close(), onClosed or onFailure; retryConnect() only schedules onRetryConnectSocket on
 * the main thread and does not reconnect by itself.
 */
package com.brimevex.mall.model.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One websocket connection over OkHttp (the live room's): connect, send text, close, and hand
 * what happens to a WebSocketCallBack. Events of a socket that has been closed or replaced are
 * dropped.
 */
public class WebSocketManager {
    private static final long RETRY_DELAY_MS = 3000;
    /**
     * One client serves every manager, so all sockets share its threads and connections; the 30 s
     * ping lets OkHttp detect a dead connection and report it through onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build();

    public enum ConnectStatus {
        Connecting, Open, Closed
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile WebSocketCallBack callBack;
    private volatile WebSocket webSocket;
    private volatile ConnectStatus status = ConnectStatus.Closed;

    public void setWebSocketCallBack(WebSocketCallBack callBack) {
        this.callBack = callBack;
    }

    public void removeWebSocketCallBack() {
        callBack = null;
        // Also cancels a pending retry; later socket events are dropped because isCurrent() needs
        // a callback.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public ConnectStatus getStatus() {
        return status;
    }

    /**
     * Synchronized with isCurrent(), so events of the new socket wait until webSocket holds it
     * instead of being dropped as stale.
     */
    public synchronized void connect(String url) {
        status = ConnectStatus.Connecting;
        webSocket = CLIENT.newWebSocket(new Request.Builder().url(url).build(), new Listener());
    }

    /** Sends a text frame; false when no socket is open. */
    public boolean send(String text) {
        // Read once, so a close() on another thread can't null the socket between the check and
        // send().
        WebSocket socket = webSocket;
        return socket != null && status == ConnectStatus.Open && socket.send(text);
    }

    public synchronized void close() {
        WebSocket socket = webSocket;
        // Cleared before closing, so the closed socket's own onClosed fails isCurrent() and a
        // local close sends no onClose to the callback.
        webSocket = null;
        status = ConnectStatus.Closed;
        if (socket != null) {
            socket.close(1000, null);
        }
    }

    /** After a short delay, asks the callback to connect again (it fetches a fresh address first). */
    public void retryConnect() {
        // Drops a pending retry, so calls in quick succession lead to a single
        // onRetryConnectSocket, 3000 ms after the last call.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(() -> {
            WebSocketCallBack cb = callBack;
            if (cb != null) {
                cb.onRetryConnectSocket();
            }
        }, RETRY_DELAY_MS);
    }

    private class Listener extends WebSocketListener {
        private boolean isCurrent(WebSocket socket) {
            // a socket may open before connect() has kept it: wait for connect() to end
            synchronized (WebSocketManager.this) {
                return socket == webSocket && callBack != null;
            }
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            if (isCurrent(socket)) {
                status = ConnectStatus.Open;
                callBack.onOpen();
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (isCurrent(socket)) {
                callBack.onMessage(text);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Replying to the peer's close frame completes the handshake, after which OkHttp calls
            // onClosed.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            if (isCurrent(socket)) {
                status = ConnectStatus.Closed;
                callBack.onClose();
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            WebSocketCallBack cb = callBack;
            if (cb != null && isCurrent(socket)) {
                status = ConnectStatus.Closed;
                cb.onConnectError(t);
            }
        }
    }
}
