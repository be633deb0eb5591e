package com.dorsara.mobile.websocket;

import okhttp3.Response;
import okio.ByteString;

/**
 * What happens on a WebSocketClient's connection; override what is needed.
 */
public class WebSocketListener {
    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    public void onReconnect() {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
