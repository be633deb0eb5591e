package com.dorsara.mobile.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorsara.assistlib.common.AppDebugConfigHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * A websocket kept open to one address: listeners hear its events, and a dropped connection is
 * opened again after a pause while auto-reconnect is on and the client was not stopped.
 */
public class WebSocketClient implements IWebSocketManager {
    public static final String TAG = "WebSocketClient";

    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private static final long RECONNECT_DELAY_MS = 5000;

    private final String url;
    private final boolean autoReconnect;
    private final OkHttpClient client;
    private final List<WebSocketListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebSocket webSocket;
    private int currentStatus = DISCONNECTED;
    private boolean stopped;

    private WebSocketClient(WebSocketClientBuilder builder) {
        url = builder.url;
        autoReconnect = builder.autoReconnect;
        client = builder.client != null ? builder.client : new OkHttpClient();
    }

    public void addListener(WebSocketListener listener) {
        listeners.add(listener);
    }

    /** The address to open: the API host setting, when given, stands in for the written host. */
    private String target() {
        String apiHost = AppDebugConfigHelper.apiHost();
        if (apiHost == null) {
            return url;
        }
        HttpUrl parsed = HttpUrl.get(url.replaceFirst("^ws", "http"));
        return apiHost.replaceFirst("^http", "ws") + parsed.encodedPath();
    }

    @Override
    public synchronized void startConnect() {
        stopped = false;
        if (currentStatus != DISCONNECTED) {
            return;
        }
        currentStatus = CONNECTING;
        webSocket = client.newWebSocket(new Request.Builder().url(target()).build(),
                new okhttp3.WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket socket, Response response) {
                        setCurrentStatus(CONNECTED);
                        for (WebSocketListener listener : listeners) {
                            listener.onOpen(response);
                        }
                    }

                    @Override
                    public void onMessage(WebSocket socket, String text) {
                        for (WebSocketListener listener : listeners) {
                            listener.onMessage(text);
                        }
                    }

                    @Override
                    public void onMessage(WebSocket socket, ByteString bytes) {
                        for (WebSocketListener listener : listeners) {
                            listener.onMessage(bytes);
                        }
                    }

                    @Override
                    public void onClosing(WebSocket socket, int code, String reason) {
                        for (WebSocketListener listener : listeners) {
                            listener.onClosing(code, reason);
                        }
                    }

                    @Override
                    public void onClosed(WebSocket socket, int code, String reason) {
                        setCurrentStatus(DISCONNECTED);
                        for (WebSocketListener listener : listeners) {
                            listener.onClosed(code, reason);
                        }
                        reconnect();
                    }

                    @Override
                    public void onFailure(WebSocket socket, Throwable t, Response response) {
                        setCurrentStatus(DISCONNECTED);
                        for (WebSocketListener listener : listeners) {
                            listener.onFailure(t, response);
                        }
                        reconnect();
                    }
                });
    }

    private void reconnect() {
        if (!autoReconnect || stopped) {
            return;
        }
        handler.postDelayed(() -> {
            if (!stopped) {
                for (WebSocketListener listener : listeners) {
                    listener.onReconnect();
                }
                startConnect();
            }
        }, RECONNECT_DELAY_MS);
    }

    @Override
    public synchronized void stopConnect() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        if (webSocket != null) {
            webSocket.close(1000, "stop");
            webSocket = null;
        }
        currentStatus = DISCONNECTED;
    }

    @Override
    public synchronized boolean isWsConnected() {
        return currentStatus == CONNECTED;
    }

    @Override
    public synchronized boolean sendMessage(String msg) {
        return isWsConnected() && webSocket.send(msg);
    }

    @Override
    public synchronized boolean sendMessage(ByteString byteString) {
        return isWsConnected() && webSocket.send(byteString);
    }

    @Override
    public synchronized int getCurrentStatus() {
        return currentStatus;
    }

    @Override
    public synchronized void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    @Override
    public synchronized WebSocket getWebSocket() {
        return webSocket;
    }

    public static class WebSocketClientBuilder {
        private String url;
        private boolean autoReconnect;
        private OkHttpClient client;

        public WebSocketClientBuilder(Context context) {
        }

        public WebSocketClientBuilder url(String url) {
            this.url = url;
            return this;
        }

        public WebSocketClientBuilder setAutoReconnect(boolean autoReconnect) {
            this.autoReconnect = autoReconnect;
            return this;
        }

        public WebSocketClientBuilder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public WebSocketClient build() {
            return new WebSocketClient(this);
        }
    }
}
